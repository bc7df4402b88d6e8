package com.up.ads.tool.utils;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Locale;

/**
 * Keeps the removable-storage path and the last measured sizes in unsynchronized static fields.
 * The sizes stay 0 until checkAvailableADSpace completes a measurement.
 */
public class SDCardUtils
{
	public static long FreeSdcardMemory;
	public static long TotalSdcardMemory;
	protected static String cachedExternalSdPath;

	private static String getRemovableStoragePath(Context context)
	{
		String path = findVolumePath(context, true);
		if (TextUtils.isEmpty(path))
		{
			return null;
		} else
		{
			return path;
		}
	}

	/**
	 * Returns the path of the first volume whose removable flag equals the argument, so the order
	 * of the volume list decides the result. Returns null when nothing matches or when any
	 * reflective step throws, since every Throwable is caught.
	 */
	private static String findVolumePath(Context context, boolean removable)
	{
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		try
		{
			Class<?> storageVolumeClazz = Class
					.forName("android.os.storage.StorageVolume");
			Method getVolumeList = sm.getClass().getMethod("getVolumeList");
			Method getPath = storageVolumeClazz.getMethod("getPath");
			Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
			Object result = getVolumeList.invoke(sm);
			final int length = Array.getLength(result);
			for (int i = 0; i < length; i++)
			{
				Object storageVolumeElement = Array.get(result, i);
				String path = (String) getPath.invoke(storageVolumeElement);
				boolean removableReturnValue = ((Boolean) isRemovable
						.invoke(storageVolumeElement)).booleanValue();
				if (removable == removableReturnValue)
				{
					return path;
				}
			}
		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		} catch (InvocationTargetException e)
		{
			e.printStackTrace();
		} catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Collects mount points of read-write vold-mounted FAT, NTFS or ext volumes from the output of
	 * the mount command. If the command fails, the text stays empty and an empty set is returned;
	 * null only comes from a parse failure.
	 */
	private static HashSet<String> listMountedVolumePaths()
	{
		final HashSet<String> mounts = new HashSet<String>();
		String mountString = "", lineStr;
		try
		{
			Process proc = new ProcessBuilder().command("mount")
					.redirectErrorStream(true).start();
			proc.waitFor();

			InputStream in = proc.getInputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1)
			{
				lineStr = new String(buffer, 0, read);
				mountString = mountString + lineStr;
			}
			in.close();

		} catch (Throwable e)
		{
			e.printStackTrace();
		}

		try
		{
			final String[] lines = mountString.split("\n");
			for (String line : lines)
			{
				final String lower = line.toLowerCase(Locale.US);
				if (!lower.contains("asec"))
				{
					// The match is case-insensitive, and "rw" may appear anywhere after the
					// file-system type.
					if (line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*"))
					{
						String columns[] = line.split(" ");
						for (String str : columns)
						{
							// The device column also starts with "/" but contains "vold", so only
							// the mount point survives.
							if (str.startsWith("/"))
							{
								if (!str.toLowerCase(Locale.US).contains("vold"))
									mounts.add(str);
							}
						}
					}
				}
			}
			return mounts;
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Leaves the previous sizes untouched when no path is found or the path no longer exists.
	 */
	public static void checkAvailableADSpace(Context context)
	{
		if (cachedExternalSdPath == null)
		{
			cachedExternalSdPath = getExternalSDPath(context);
		}
		if (TextUtils.isEmpty(cachedExternalSdPath))
		{
			return;
		}
		File file = new File(cachedExternalSdPath);
		if (!file.exists())
		{
			return;
		}

		StatFs statFs = new StatFs(file.getPath());
		// Before API 18 only int getters exist, so one factor is widened before multiplying. For
		// example, 1,000,000 blocks of 4096 bytes is 4,096,000,000, which is past the int maximum.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			@SuppressWarnings("deprecation")
			long total = statFs.getBlockCount() * (long) statFs.getBlockSize();

			@SuppressWarnings("deprecation")
			long free = statFs.getAvailableBlocks()
					* (long) statFs.getBlockSize();

			TotalSdcardMemory = total;
			FreeSdcardMemory = free;
		} else
		{
			@SuppressWarnings("deprecation")
			long total = statFs.getBlockCountLong()
					* statFs.getBlockSizeLong();

			@SuppressWarnings("deprecation")
			long free = statFs.getAvailableBlocksLong()
					* statFs.getBlockSizeLong();

			TotalSdcardMemory = total;
			FreeSdcardMemory = free;
		}
	}

	/**
	 * Only a non-empty result is cached, so a failed lookup is retried on every call.
	 */
	public static String getExternalSDPath(Context context)
	{
		if (cachedExternalSdPath != null)
		{
			return cachedExternalSdPath;
		}

		String result = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			result = getRemovableStoragePath(context);
		} else
		{
			result = findExternalPathFromMounts(context);
		}

		if (!TextUtils.isEmpty(result))
			cachedExternalSdPath = result;

		return result;
	}

	public static long getFreeSDCardSize()
	{
		return FreeSdcardMemory;
	}

	public static long getTotalSdcardSize()
	{
		return TotalSdcardMemory;
	}

	/**
	 * Picks a mount that is not a prefix of the app's external files directory. Because HashSet
	 * order is unspecified, the choice among several candidates is not fixed.
	 */
	private static String findExternalPathFromMounts(Context context)
	{
		final HashSet<String> mounts = listMountedVolumePaths();
		String result = null;
		File internalSDCard = context.getExternalFilesDir(null);
		if (internalSDCard == null)
			return null;
		String innerSD = internalSDCard.getAbsolutePath();
		for (String path : mounts)
		{
			if (result == null && !innerSD.startsWith(path))
			{
				result = path;
			}
		}
		return result;
	}
}
