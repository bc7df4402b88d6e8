package com.up.ads.tool;

import com.up.ads.common.util.TaskRunner;

/**
 * The thread helpers under their older name; everything is TaskRunner's.
 */
public class Helper extends TaskRunner {
}
