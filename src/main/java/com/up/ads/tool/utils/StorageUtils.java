package com.up.ads.tool.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

/**
 * Holds the sizes of the system root, data and primary external storage from the last
 * checkAvailableSpaceOfDesk call.
 */
public class StorageUtils
{
	private static long rootTotalSpace;
	private static long rootFreeSpace;
	private static long rootUsedSpace;

	private static long dataTotalSpace;
	private static long dataFreeSpace;
	private static long dataUsedSpace;

	private static long externalTotalSpace;
	private static long externalFreeSpace;
	private static long externalUsedSpace;

	private static String innerSdPath;

	private static void clearExternalSpaceStats()
	{
		externalTotalSpace = 0L;
		externalFreeSpace = 0L;
		externalUsedSpace = 0L;
	}

	/**
	 * Measures root, then data, then external storage. Any failure stops silently, so fields set
	 * before it hold new values and the rest keep their old ones.
	 */
	@SuppressWarnings("deprecation")
	public static void checkAvailableSpaceOfDesk()
	{
		try
		{
			File path = Environment.getRootDirectory();
			StatFs stat = new StatFs(path.getPath());

			File dataPath = Environment.getDataDirectory();
			StatFs dataStat = new StatFs(dataPath.getPath());

			File externalPath = Environment.getExternalStorageDirectory();
			innerSdPath = externalPath.getPath();
			StatFs externalStat = new StatFs(externalPath.getPath());

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				long rootTotal = stat.getBlockCount()
						* (long) stat.getBlockSize();
				long rootFree = stat.getAvailableBlocks()
						* (long) stat.getBlockSize();

				rootTotalSpace = rootTotal;
				rootFreeSpace = rootFree;
				// Used space is the total minus the blocks available to apps.
				rootUsedSpace = rootTotal - rootFree;

				long dataTotal = dataStat.getBlockCount()
						* (long) dataStat.getBlockSize();
				long dataFree = dataStat.getAvailableBlocks()
						* (long) dataStat.getBlockSize();

				dataTotalSpace = dataTotal;
				dataFreeSpace = dataFree;
				dataUsedSpace = dataTotal - dataFree;

				long externalTotal = externalStat.getBlockCount()
						* (long) externalStat.getBlockSize();
				long externalFree = externalStat.getAvailableBlocks()
						* (long) externalStat.getBlockSize();

				externalTotalSpace = externalTotal;
				externalFreeSpace = externalFree;
				externalUsedSpace = externalTotal - externalFree;
			} else
			{
				long rootTotal = stat.getBlockCountLong()
						* stat.getBlockSizeLong();
				long rootFree = stat.getAvailableBlocksLong()
						* stat.getBlockSizeLong();

				rootTotalSpace = rootTotal;
				rootFreeSpace = rootFree;
				rootUsedSpace = rootTotal - rootFree;

				long dataTotal = dataStat.getBlockCountLong()
						* dataStat.getBlockSizeLong();
				long dataFree = dataStat.getAvailableBlocksLong()
						* dataStat.getBlockSizeLong();

				dataTotalSpace = dataTotal;
				dataFreeSpace = dataFree;
				dataUsedSpace = dataTotal - dataFree;

				long externalTotal = externalStat.getBlockCountLong()
						* externalStat.getBlockSizeLong();
				long externalFree = externalStat.getAvailableBlocksLong()
						* externalStat.getBlockSizeLong();

				externalTotalSpace = externalTotal;
				externalFreeSpace = externalFree;
				externalUsedSpace = externalTotal - externalFree;
			}
		} catch (Throwable e)
		{
			return;
		}
	}

	/**
	 * Zeroes the external figures when they appear to describe the same storage as the removable
	 * card or the data partition. This keeps the summed totals from counting one volume twice.
	 */
	public static void checkInnerSdCardAvailable()
	{
		if (TextUtils.isEmpty(innerSdPath))
			return;
		// Sizes that agree after dividing by 100,000 bytes count as the same volume. For example,
		// 32,000,050,000 and 32,000,090,000 both give 320,000.
		if (externalTotalSpace == SDCardUtils.getTotalSdcardSize()
				|| externalTotalSpace / 100000L == SDCardUtils.getTotalSdcardSize() / 100000L)
		{
			clearExternalSpaceStats();
			return;
		}
		// An external total no larger than the data total that agrees with it after dividing by
		// 100,000 or 10,000 bytes counts as the data partition itself.
		if (externalTotalSpace <= dataTotalSpace
				&&(externalTotalSpace / 100000L == dataTotalSpace / 100000L ||
						externalTotalSpace/10000L == dataTotalSpace/10000L))
		{
			clearExternalSpaceStats();
			return;
		}
		
		if (TextUtils.isEmpty(SDCardUtils.cachedExternalSdPath))
			return;
		if (innerSdPath.equals(SDCardUtils.cachedExternalSdPath))
		{
			return;
		}
		
		// Compares whole GiB counts, so 25.6 GiB and 25.1 GiB both give 25. The stats are cleared
		// only when the removable card holds at least 1 GiB.
		if (dataTotalSpace / (1024L * 1024L * 1024L) == externalTotalSpace
				/ (1024L * 1024L * 1024L))
		{
			if (SDCardUtils.getTotalSdcardSize() / (1024L * 1024L * 1024L) >= 1)
				clearExternalSpaceStats();
			return;
		}
	}

	public static long getAvailableInternalSpace()
	{
		return dataFreeSpace;
	}

	/**
	 * After clearExternalSpaceStats, external storage adds 0 here.
	 */
	public static long getTotalFreeStorageSize()
	{
		return rootFreeSpace + externalFreeSpace + dataFreeSpace;
	}

	public static long getTotalInternalMemory()
	{
		return dataTotalSpace;
	}

	/**
	 * Returns storage size (by calculating all available storages)
	 */
	public static long getTotalStorageSize()
	{
		return rootTotalSpace + externalTotalSpace + dataTotalSpace;
	}
}
