/*
 * Starts LockScreenService when the process starts, and passes critical memory pressure on to
 * listeners kept in a static list.
 */
package com.fenverex.lockscreen;

import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class LockScreenApplication extends Application
{
	public static interface IMemoryInfo
	{
		public void goodTimeToReleaseMemory();
	}

	/**
	 * The list is static, so a listener stays referenced until unregisterMemoryListener removes
	 * it.
	 */
	private static List memInfoList = new ArrayList();

	public static void registerMemoryListener(IMemoryInfo info)
	{
		memInfoList.add(info);
	}

	public static void unregisterMemoryListener(IMemoryInfo info)
	{
		memInfoList.remove(info);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		final Intent intent = new Intent(this, LockScreenService.class);
		startService(intent);
	}

	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);

		// Only levels at or above TRIM_MEMORY_RUNNING_CRITICAL notify listeners; milder trims are
		// ignored.
		if (level >= TRIM_MEMORY_RUNNING_CRITICAL)
		{
			try
			{
				// Walks the list from the end, so a listener that unregisters itself during its
				// callback does not make the next one be skipped. An exception from one listener
				// does not stop the rest.
				for (int i = memInfoList.size() - 1; i >= 0; i--)
				{
					try
					{
						((IMemoryInfo) memInfoList.get(i)).goodTimeToReleaseMemory();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}
}
