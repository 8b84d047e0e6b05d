/*
 * Shows a team logo on any View. An optional placeholder resource is applied at once, then the
 * logo is fetched asynchronously from the team's resource path and drawn when the fetch completes.
 * setTeamImage uses defaultResId and the team's updated flag to decide whether to fetch at all.
 * setImage builds the ImageTask and hands it to the themed fetcher. Both paths end in setDrawable,
 * which puts the image into an ImageView's content or into any other view's background.
 */
package com.garlavo.android.nfl.library.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.garlavo.android.nfl.library.application.manager.NFLTeamsManager;
import com.garlavo.android.nfl.library.assist.NFLMyPicksImageManager;
import com.garlavo.common.connection.image.ImageFetchingCallback;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;

public class NFLTeamImageUtil
{

	/**
	 * defaultResId selects among three cases. A positive id cancels any pending fetch for v and
	 * shows that resource first. Zero leaves the view as it is. A negative id clears the view. For
	 * a positive or zero id, a team whose updated flag is false gets no fetch; a negative id
	 * always fetches. Example: 0 with an updated team fetches without cancelling or clearing.
	 */
	public static void setTeamImage(ImageTaskContext context, NFLTeamsManager.NFLTeam team, View v, int defaultResId)
	{
		if (defaultResId > 0)
		{
			ImageFetcher.cancel(v);
			setDrawable(v, defaultResId);
		}

		if (defaultResId >= 0 && !team.updated)
		{
			return;
		}

		if (defaultResId < 0)
		{
			setDrawable(v, -1);
		}

		setImage(context, team.getResPath(defaultResId), v);
	}

	/**
	 * Makes the same decisions as the four-argument overload. With isDraft false, both the
	 * placeholder and the fetched logo are drawn in grayscale; with true, they stay in color.
	 */
	public static void setTeamImage(ImageTaskContext context, NFLTeamsManager.NFLTeam team, View v, int defaultResId, boolean isDraft)
	{
		if (defaultResId > 0)
		{
			ImageFetcher.cancel(v);
			setDrawable(v, defaultResId, isDraft);
		}

		if (defaultResId >= 0 && !team.updated)
		{
			return;
		}

		if (defaultResId < 0)
		{
			setDrawable(v, -1);
		}

		setImage(context, team.getResPath(defaultResId), v, isDraft);
	}

	public static void setImage(ImageTaskContext context, String url, final View v)
	{
		ImageTask task = ImageTask.obtain();
		task.context = context;
		task.uri = url;
		task.view = v;
		// Only completion draws anything. On failure or cancel, the view keeps whatever
		// placeholder or cleared state was set before.
		task.callback = new ImageFetchingCallback()
		{

			@Override
			public void onFetchingStarted(final ImageTask task)
			{
			}

			@Override
			public void onFetchingFailed(final ImageTask task, final int reason)
			{
			}

			@Override
			public void onFetchingCompleted(final ImageTask task, final Bitmap result)
			{
				setDrawable(v, result);
			}

			@Override
			public void onFetchingCanceled(final ImageTask task)
			{
			}

		};

		ImageFetcher.getThemedFetcher().execute(task);
	}

	public static void setImage(ImageTaskContext context, String url, final View v, final boolean isDraft)
	{
		ImageTask task = ImageTask.obtain();
		task.context = context;
		task.uri = url;
		task.view = v;
		task.callback = new ImageFetchingCallback()
		{

			@Override
			public void onFetchingStarted(final ImageTask task)
			{
			}

			@Override
			public void onFetchingFailed(final ImageTask task, final int reason)
			{
			}

			@Override
			public void onFetchingCompleted(final ImageTask task, final Bitmap result)
			{
				if (isDraft)
				{
					setDrawable(v, result);
				}
				else
				{
					setDrawable(v, NFLMyPicksImageManager.toGrayscale(result));
				}
			}

			@Override
			public void onFetchingCanceled(final ImageTask task)
			{
			}

		};

		ImageFetcher.getThemedFetcher().execute(task);
	}

	private static void setDrawable(View v, int resId)
	{
		setDrawable(v, resId, true);
	}

	/**
	 * A positive resId is drawn, in grayscale through NFLMyPicksImageManager when isDraft is
	 * false. Zero or negative removes the current image or background.
	 */
	private static void setDrawable(View v, int resId, boolean isDraft)
	{
		if (resId > 0)
		{
			if (!isDraft)
			{
				NFLMyPicksImageManager.getInstance().loadBlackWhiteImage(v.getResources(), resId, v);
			}
			else if (v instanceof ImageView)
			{
				((ImageView) v).setImageResource(resId);
			}
			else
			{
				v.setBackgroundResource(resId);
			}
		}
		else
		{
			if (v instanceof ImageView)
			{
				((ImageView) v).setImageDrawable(null);
			}
			else
			{
				v.setBackgroundDrawable(null);
			}
		}
	}

	private static void setDrawable(View v, Bitmap bitmap)
	{
		if (v instanceof ImageView)
		{
			((ImageView) v).setImageBitmap(bitmap);
		}
		else
		{
			v.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

}
