/*
 * Plays overlay animations for app grid items on a transparent full-screen FrameLayout that is
 * attached to the item view's root view. measureItem records the item's bounds, screen position
 * and root size, and each entry point then draws on that layer. main1ItemStartAnimation is staged
 * by animStage: stage 0 flies the icon to the screen centre, stage 1 flies it back, and any other
 * stage tears down. main2ItemStartAnimation pops background images over the icon, and
 * oneItemStartAnimation shows a circle reveal, a gear frame animation and a rounded app icon.
 * Entry points set AnimationLock.locked to true, and only removeAllView and finishAnimation set it
 * back to false and detach the layer.
 */
package old.com.addgame.anim.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import old.com.crashlog.AnimationLock;
import old.com.crashlog.AppListManager;
import old.com.platform.game.GameHelper;
import old.com.pi1d.l6v.addgame.AppInfo;
import old.com.pi1d.l6v.addgame.AppShortcutGridAdapter;
import old.com.pi1d.l6v.addgame.CircleRevealView;
import old.com.pi1d.l6v.addgame.GearAnimActivity;
import old.com.addgame.anim.util.resource.ResourceUtil;

public class IconAnimation {

	private RelativeLayout iconLayer; // layer of icon
	private FrameLayout animLayer; // full-screen animation layer
	/**
	 * Grid sibling at index equal to the adapter's app count, plus one when needAddPriv is set. It
	 * is looked up lazily in main1ItemStartAnimation and cleared on teardown.
	 */
	View childView;

	/**
	 * Drawable of the latest frame-animation ImageView; stopFrameAnimation stops it during
	 * teardown.
	 */
	private AnimationDrawable frameAnimation;
	int position;
	TextView titleView;
	/**
	 * Screen coordinates of the item's top-left corner, filled by measureItem;
	 * itemLeft..itemBottom below are bounds relative to the item's parent.
	 */
	int[] location;
	View itemView;
	ImageView iconView;
	int itemLeft, itemRight, itemTop, itemBottom;
	int screenWidth, screenHeight;
	/**
	 * Only the two-argument constructor sets this, so resetAndNotify checks it for null before
	 * notifying.
	 */
	private AppShortcutGridAdapter adapter;
	private Context context;
	/**
	 * Circle reveal created by oneItemStartAnimation; stopAnimation2 calls startShrink on it.
	 */
	public CircleRevealView gearView;
	/**
	 * Scratch holder reused for every resource id looked up by name.
	 */
	int tempResId = 0;
	private String packageName;
	/**
	 * In main1ItemStartAnimation it marks that the tapped item is childView itself. In
	 * main2ItemStartAnimation it picks which branch the shared end listener runs. Teardown resets
	 * it to false.
	 */
	private boolean stageTwo = false;
	/**
	 * 0 means fly out, 1 means fly back, any other value means tear down. Stage-1 end callbacks
	 * reset it to 0.
	 */
	private int animStage = 0;
	/**
	 * While true, stopAnimation2 does nothing; teardown clears it.
	 */
	private boolean animLastUseItem = false;
	/**
	 * True from oneItemStartAnimation until removeAllView or finishAnimation runs.
	 */
	private boolean animating;
	/**
	 * Id of the "main_app_icon_size" dimen, resolved only in measureItem, so code that sizes icons
	 * needs a prior measureItem call.
	 */
	int iconSizeResId;

	/**
	 * A Handler built without a Looper argument binds to the constructing thread's looper. Stage-1
	 * end callbacks post message 1 or 2 with a 100 ms delay: 1 tears down and refreshes the
	 * adapter, 2 tears down without a refresh.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					Log.d("IconAnimation", "GZPTEST removeAllView2: ");
					resetAndNotify();
					break;
				case 2:
					finishAnimation();
					break;
			}
		}
	};

	/**
	 * Needed for main1ItemStartAnimation, which reads the adapter's app list and recommNum
	 * handling, and for the refresh in resetAndNotify.
	 */
	public IconAnimation(Context context, AppShortcutGridAdapter adapter) {
		this.adapter = adapter;
		this.context = context;
		this.packageName = context.getPackageName();
	}

	

	/**
	 * Without an adapter, resetAndNotify only removes views.
	 */
	public IconAnimation(Context context) {
		this.context = context;
		this.packageName = context.getPackageName();
	}

	/**
	 * Used by oneItemStartAnimation; attaches the overlay if none exists and re-measures the item.
	 */
	private void setItemView(View itemView) {
		this.itemView = itemView;
		initAnimLayer(this.itemView);
		measureItem();
	}

	/**
	 * Used by main2ItemStartAnimation; iconView must be an ImageView or the cast throws
	 * ClassCastException.
	 */
	private void setItemView(View itemView, View iconView) {
		this.itemView = itemView;
		this.iconView = (ImageView) iconView;
		initAnimLayer(this.itemView);
		measureItem();
	}

	/*global动画层 初始化一个 全屏的 framelayout*/
	private void initAnimLayer(View testItemView) {
		// The layer is built only while none exists, so a layer left from an earlier run is
		// reused. Teardown nulls it so the next call attaches a fresh one to the root.
		if (animLayer == null) {
			animLayer = new FrameLayout(context);
			animLayer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			animLayer.setBackgroundColor(Color.TRANSPARENT);
			// The cast requires the window's root view to be a ViewGroup.
			final ViewGroup rootView = (ViewGroup) testItemView.getRootView(); 

			rootView.addView(animLayer);
		}
	}


	/**
	 * Besides the layer, this records position and title and adds iconLayer, a RelativeLayout
	 * placed by margins so the flying icon and any later images move as one unit.
	 */
	private void initAnimLayer(View testItemView, int aPosition, TextView aTitleView) {
		this.itemView = testItemView;
		this.position = aPosition;
		this.titleView = aTitleView;
		if (animLayer == null) {
			animLayer = new FrameLayout(context);
			animLayer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			final ViewGroup rootView = (ViewGroup) testItemView.getRootView();
			rootView.addView(animLayer);
		}
		if(iconLayer == null){
			iconLayer = new RelativeLayout(context);
			iconLayer.setBackgroundColor(Color.TRANSPARENT);
			animLayer.addView(iconLayer);
		}
		measureItem();
	}

	// clear all animation views and notify the adapter
	private void resetAndNotify() {
		// The overlay is detached first; the adapter refresh then lets the grid rebind the items
		// it covered.
		removeAllView();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		 
		}
	}

	/**
	 * Chooses which branch the next main1ItemStartAnimation call runs.
	 */
	public void setAnimStage(int aAnimStage) {
		this.animStage = aAnimStage;
	}

	public void main1ItemStartAnimation(View aTestItemView, int aPosition, TextView aTitleView) {
		Log.d("IconAnimation","GZPTEST mainItemStartAnimation: "+animStage+", "+stageTwo);
		// The lock is taken before any early return and is released only by removeAllView or
		// finishAnimation.
		AnimationLock.locked = true;
		// Only stage 0 stores the arguments and re-measures; stage 1 reuses stage-0 geometry,
		// which is why mainItemStartAnimationSecond can pass nulls.
		if (animStage == 0) {
			initAnimLayer(aTestItemView, aPosition, aTitleView);
		}
		if (this.itemView == null) {
			return;
		}
		
		if (childView == null) {
			ViewGroup parent = (ViewGroup) this.itemView.getParent();
			if (parent != null) {
				// The target slot is the one just after the app entries: for example, 5 apps with
				// needAddPriv set gives child index 6.
				int childCount = adapter.getAppInfoList().size();
				if (adapter.needAddPriv) {
					childCount += 1;
				}
				childView = parent.getChildAt(childCount);
			}
		}
		
		if (childView == this.itemView) {
			stageTwo = true;
		} else {
			stageTwo = false;
		}
		
		// These parent-relative bounds are used only by the stage-1 branch that swaps with
		// childView.
		int childViewLeft = childView.getLeft();
		int childViewTop = childView.getTop();
		int childViewRight = childView.getRight();
		int childViewBottom = childView.getBottom();
		if (animStage == 0) {
			// position
			final LayoutParams paramIcon = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Centres the icon in the item: an item at screen x 100 that is 200 wide, with a 120
			// icon, gives 100 + (200 - 120) / 2 = 140.
			paramIcon.leftMargin = location[0] + ((itemRight - itemLeft) - (int) context.getResources().getDimension(iconSizeResId)) / 2;
			paramIcon.topMargin = location[1] + ((itemBottom - itemTop) - (int) context.getResources().getDimension(iconSizeResId)) / 2;

			iconLayer.setLayoutParams(paramIcon);
			
			// image
			final ImageView iconImage = new ImageView(context);
			// The icon comes from recommNum at the stored position.
			if (AppShortcutGridAdapter.recommNum != null) {
				iconImage.setImageDrawable(AppShortcutGridAdapter.recommNum.get(position).icon);
			}
			final android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams((int) context.getResources().getDimension(iconSizeResId),
					(int) context.getResources().getDimension(iconSizeResId));
			iconImage.setLayoutParams(params);
			iconLayer.addView(iconImage);

			// add frame animation
			final ImageView frameImage = new ImageView(context);
			// The "round" resource must be an animation-list for the AnimationDrawable cast below.
			// The view is 1.5 times the icon size, and its top-left sits half an icon left of and
			// above the screen centre: a 1080 width with a 120 icon gives leftMargin 480 and width
			// 180.
			int frameImgResId = context.getResources().getIdentifier("round", "anim", packageName);
			frameImage.setImageResource(frameImgResId);
			final FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams((int) (context.getResources().getDimension(iconSizeResId) * 1.5),
					(int) (context.getResources().getDimension(iconSizeResId) * 1.5));
			frameParams.leftMargin = (screenWidth / 2) - (int) (context.getResources().getDimension(iconSizeResId) / 2);
			frameParams.topMargin = (screenHeight / 2) - (int) (context.getResources().getDimension(iconSizeResId) / 2);

			frameImage.setBackgroundColor(Color.TRANSPARENT);
			frameImage.setLayoutParams(frameParams);
			if (animLayer == null) {
				return;
			}
			animLayer.addView(frameImage);

			frameAnimation = (AnimationDrawable) frameImage.getDrawable();

			final AnimationSet animSetIcon = new AnimationSet(true);
			// With the default ABSOLUTE pivot type, the pivot is the pixel at (1, 1), so the icon
			// grows right and down from its top-left corner.
			ScaleAnimation scale = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, 1f, 1f);
			animSetIcon.setDuration(500);
			animSetIcon.setFillAfter(true);

			animSetIcon.addAnimation(scale);

			// Offset from the item centre to the screen centre: for a 1080 screen and an item at x
			// 100 that is 200 wide, 540 - 200 = 340.
			int xMove = screenWidth / 2 - (location[0] + ((itemRight - itemLeft) / 2));
			int yMove = screenHeight / 2 - (location[1] + ((itemBottom - itemTop) / 2));
			TranslateAnimation translateIconAnim = new TranslateAnimation(0, xMove, 0, yMove);
			animSetIcon.setDuration(500);
			animSetIcon.setFillAfter(true);

			animSetIcon.addAnimation(translateIconAnim);

			iconLayer.startAnimation(animSetIcon);
			iconLayer.startAnimation(animSetIcon);

			// The whole overlay fades in over 1000 ms, twice as long as the icon's move.
			final AlphaAnimation alphaAnim = new AlphaAnimation(0, 1.0f);
			alphaAnim.setDuration(1000);
			animLayer.startAnimation(alphaAnim);
			
			// The listener can be added after start because the end callback arrives later on the
			// UI thread. At the end, the title is hidden and the round frame animation starts.
			animSetIcon.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (aTitleView != null) {
						aTitleView.setVisibility(View.GONE);
					}
					if (frameAnimation != null) {
						frameAnimation.start();
					}
				}
			});
		} else if (animStage == 1) {
			// image
			
			ImageView iconImage = new ImageView(context);
			// Stage 1 stacks icon_front on top of the stage-0 icon still held in iconLayer.
			int iconImgResId = context.getResources().getIdentifier("icon_front", "drawable", context.getPackageName());
			iconImage.setImageDrawable(context.getResources().getDrawable(iconImgResId));

			android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams((int) context.getResources().getDimension(iconSizeResId),
					(int) context.getResources().getDimension(iconSizeResId));
			iconImage.setLayoutParams(params);
			iconImage.setVisibility(View.VISIBLE);
			// iconLayer is null here only after teardown, in which case nothing is animated.
			if (iconLayer == null) {
				return;
			}
			iconLayer.addView(iconImage);
			
			// The item is childView itself: the icon returns from the screen centre (xMove,
			// yMove), where fillAfter held it, to the item, ending 12.5 dp above it.
			if (stageTwo) {
				AnimationSet animSetIcon = new AnimationSet(true);
				ScaleAnimation scale = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, 1f, 1f);
				animSetIcon.setDuration(500);
				animSetIcon.setFillAfter(true);

				animSetIcon.addAnimation(scale);

				int xMove = screenWidth / 2 - (location[0] + ((itemRight - itemLeft) / 2));
				int yMove = screenHeight / 2 - (location[1] + ((itemBottom - itemTop) / 2));
				float distance2 = -ResourceUtil.dpToPx(context, 12.5f);
				TranslateAnimation translateIconAnim = new TranslateAnimation(xMove, 0, yMove, distance2);
				animSetIcon.setDuration(500);
				animSetIcon.setFillAfter(true);

				animSetIcon.addAnimation(translateIconAnim);

				iconLayer.startAnimation(animSetIcon);
				
				animSetIcon.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Drops the first recommNum entry. It then broadcasts packageName plus
						// dlistActionSuffix with type statusDownloading, and posts message 2,
						// which tears down without an adapter refresh.
						if (AppShortcutGridAdapter.recommNum != null && AppShortcutGridAdapter.recommNum.size() > 0) {
							AppShortcutGridAdapter.recommNum.remove(0);
						}

						Intent intent = new Intent(context.getPackageName() + AppListManager.dlistActionSuffix);
						intent.putExtra("type", AppListManager.statusDownloading);
						context.sendBroadcast(intent);

						animStage = 0;

						handler.sendEmptyMessageDelayed(2, 100);
					}
				});
				// The listener does not read this flag, so it is safe to clear it before the
				// animation ends.
				stageTwo = false;
			} else {
				// The icon flies to childView's centre while childView slides into the item's
				// slot, so the two appear to swap.
				AnimationSet animSetIcon = new AnimationSet(true);
				ScaleAnimation scale = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, 1f, 1f);
				animSetIcon.setDuration(500);
				animSetIcon.setFillAfter(true);

				animSetIcon.addAnimation(scale);

				int xMove = screenWidth / 2 - (location[0] + ((itemRight - itemLeft) / 2));
				// Both centres are in parent coordinates: a child spanning 400..600 has centre
				// 500, and an item spanning 0..200 has centre 100, so xFinal is 400.
				int childCenterX = childViewRight - ((childViewRight - childViewLeft) / 2);
				int xFinal = childCenterX - (itemRight - ((itemRight - itemLeft) / 2));

				int yMove = screenHeight / 2 - (location[1] + ((itemBottom - itemTop) / 2));
				int childCenterY = childViewBottom - ((childViewBottom - childViewTop) / 2);
				// Same vertical offset, lifted by 12.5 dp to match the other branch.
				float yFinal = childCenterY - (itemBottom - ((itemBottom - itemTop) / 2)) - ResourceUtil.dpToPx(context, 12.5f);
				TranslateAnimation translateIconAnim = new TranslateAnimation(xMove, xFinal, yMove, yFinal);
				animSetIcon.setDuration(500);
				animSetIcon.setFillAfter(true);

				animSetIcon.addAnimation(translateIconAnim);
				iconLayer.startAnimation(animSetIcon);

				// The inverse offset moves childView onto the item's slot in 400 ms, finishing
				// before the 500 ms icon move.
				int xFinalTwo = (itemRight - (itemRight - itemLeft) / 2) - childCenterX;
				int yFinalTwo = (itemBottom - (itemBottom - itemTop) / 2) - childCenterY;

				TranslateAnimation translateBackAnim = new TranslateAnimation(0, xFinalTwo, 0, yFinalTwo);
				translateBackAnim.setDuration(400);
				translateBackAnim.setFillAfter(true);
				childView.startAnimation(translateBackAnim);

				// Copied into a final local so the callback sees the position captured at start.
				final int itemPosition = position;
				animSetIcon.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Moves the first entry into the item's slot: [A, B, C] at position 2
						// becomes [A, B, A] and then [B, A]. This happens only when an adapter
						// exists.
						if (adapter != null) {
							if (AppShortcutGridAdapter.recommNum != null && AppShortcutGridAdapter.recommNum.size() > 0) {
								AppShortcutGridAdapter.recommNum.set(itemPosition, AppShortcutGridAdapter.recommNum.get(0));
								AppShortcutGridAdapter.recommNum.remove(0);
							}
						}

						Intent intent = new Intent(context.getPackageName() + AppListManager.dlistActionSuffix);
						intent.putExtra("type", AppListManager.statusDownloading);
						context.sendBroadcast(intent);
						animStage = 0;
						// Message 1 tears down and refreshes the adapter so the grid rebinds with
						// the reordered list.
						handler.sendEmptyMessageDelayed(1, 100);
					}
				});
			}
		} else {
			// Any stage other than 0 or 1 tears down at once and restores the title.
			animStage = 0;
			if (animLayer != null) {
				animLayer.setBackgroundColor(Color.TRANSPARENT);
			}
			Log.d("IconAnimation","GZPTEST removeAllView1: ");
			removeAllView();
			if (aTitleView != null) {
				aTitleView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void main2ItemStartAnimation(View testItemView, View childitemView, View bgIcon, View animIcon) {
		// Sets itemView and iconView and re-measures before the screen positions below are read.
		setItemView(testItemView, childitemView);
		AnimationLock.locked = true;
		// build start app intent
		Intent startIntent = new Intent("show_start_app");
		if (Build.VERSION.SDK_INT >= 4) {
			startIntent.setPackage(context.getPackageName());
		}
		Bundle extras = new Bundle();
		extras.putInt("intx", location[0] + (itemRight - itemLeft) / 2);
		extras.putInt("inty", location[1] + (itemBottom - itemTop) / 2);
		startIntent.putExtras(extras);
		if (GearAnimActivity.enabled) {
			context.startActivity(startIntent);
		}
		// The item_app_icon child gives the screen spot where three images are stacked: blank_icon
		// visible, and blank_light_icon and icon_front hidden.
		tempResId = context.getResources().getIdentifier("item_app_icon", "id", context.getPackageName());
		ImageView imageAppIcon = (ImageView) itemView.findViewById(tempResId);
		int[] iconLocation = new int[2];
		imageAppIcon.getLocationOnScreen(iconLocation);
		final ImageView backgroundImage = new ImageView(context);
		tempResId = context.getResources().getIdentifier("blank_icon", "drawable", context.getPackageName());
		backgroundImage.setImageDrawable(context.getResources().getDrawable(tempResId));
		final LayoutParams bgParams = new FrameLayout.LayoutParams((int) context.getResources().getDimension(iconSizeResId),
				(int) context.getResources().getDimension(iconSizeResId));
		bgParams.leftMargin = iconLocation[0];
		bgParams.topMargin = iconLocation[1];
		backgroundImage.setLayoutParams(bgParams);
		animLayer.addView(backgroundImage);

		final ImageView backgroundLightImage = new ImageView(context);
		tempResId = context.getResources().getIdentifier("blank_light_icon", "drawable", context.getPackageName());
		backgroundLightImage.setImageDrawable(context.getResources().getDrawable(tempResId));
		final FrameLayout.LayoutParams bgLightParams = new FrameLayout.LayoutParams((int) context.getResources().getDimension(iconSizeResId),
				(int) context.getResources().getDimension(iconSizeResId));
		bgLightParams.leftMargin = iconLocation[0];
		bgLightParams.topMargin = iconLocation[1];
		backgroundLightImage.setLayoutParams(bgLightParams);
		backgroundLightImage.setVisibility(View.GONE);
		animLayer.addView(backgroundLightImage);

		final ImageView iconImage = new ImageView(context);
		tempResId = context.getResources().getIdentifier("icon_front", "drawable", context.getPackageName());
		iconImage.setImageDrawable(context.getResources().getDrawable(tempResId));
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) context.getResources().getDimension(iconSizeResId),
				(int) context.getResources().getDimension(iconSizeResId));
		params.leftMargin = iconLocation[0];
		params.topMargin = iconLocation[1];
		iconImage.setLayoutParams(params);
		iconImage.setVisibility(View.GONE);
		animLayer.addView(iconImage);

		// The real icon shrinks to nothing over 500 ms while the background images pop in over it.
		final ObjectAnimator scaleImageXOut = ObjectAnimator.ofFloat(this.iconView, "scaleX", 1.0f, 0.0f);
		final ObjectAnimator scaleImageYOut = ObjectAnimator.ofFloat(this.iconView, "scaleY", 1.0f, 0.0f);
		final AnimatorSet animSet = new AnimatorSet();
		animSet.setDuration(500);
		animSet.play(scaleImageXOut).with(scaleImageYOut);

		animSet.start();
		// The background grows from 0 to 1.1 and then settles back to 1.0, while the light image
		// grows from 0 to 1.3 alongside the first step.
		final ObjectAnimator scaleBackXOut2 = ObjectAnimator.ofFloat(backgroundImage, "scaleX", 0.0f, 1.1f);
		final ObjectAnimator scaleBackYOut2 = ObjectAnimator.ofFloat(backgroundImage, "scaleY", 0.0f, 1.1f);

		final ObjectAnimator scaleBackXIn2 = ObjectAnimator.ofFloat(backgroundImage, "scaleX", 1.1f, 1.0f);
		final ObjectAnimator scaleBackYIn2 = ObjectAnimator.ofFloat(backgroundImage, "scaleY", 1.1f, 1.0f);

		final ObjectAnimator scaleBackXOut3 = ObjectAnimator.ofFloat(backgroundLightImage, "scaleX", 0.0f, 1.3f);
		final ObjectAnimator scaleBackYOut3 = ObjectAnimator.ofFloat(backgroundLightImage, "scaleY", 0.0f, 1.3f);

		final AnimatorSet animSet2 = new AnimatorSet();
		animSet2.play(scaleBackXOut2).with(scaleBackYOut2);
		animSet2.setDuration(300);
		animSet2.play(scaleBackXIn2).with(scaleBackYIn2).after(scaleBackXOut2);
		animSet2.setDuration(100);
		animSet2.play(scaleBackXOut3).with(scaleBackYOut3);
		animSet2.setDuration(100);
		animSet2.start();
		// The listener runs twice. The first end, with stageTwo false, shows the light image and
		// icon_front and fades out both backgrounds. It then re-registers itself on animSet3 and
		// sets stageTwo to true so the second end takes the other branch.
		animSet2.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (stageTwo == false) {
					backgroundLightImage.setVisibility(View.VISIBLE);
					backgroundLightImage.invalidate();
					iconImage.setVisibility(View.VISIBLE);
					iconImage.invalidate();

					final ObjectAnimator scaleBackXOut3 = ObjectAnimator.ofFloat(backgroundImage, "alpha", 1.0f, 0.0f);
					final ObjectAnimator scaleImageYOut3 = ObjectAnimator.ofFloat(backgroundLightImage, "alpha", 1.0f, 0.0f);

					final AnimatorSet animSet3 = new AnimatorSet();
					animSet3.play(scaleBackXOut3).with(scaleImageYOut3);
					animSet3.setDuration(300);
					animSet3.start();

					animSet3.addListener(this);
					stageTwo = true;
				} else {
					// Second pass: the round frame animation fills the item's bounds at its screen
					// position.
					final ImageView frameImage = new ImageView(context);
					int frameImgResId = context.getResources().getIdentifier("round", "anim", packageName);
					frameImage.setImageResource(frameImgResId);
					final FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(itemRight - itemLeft, itemBottom - itemTop);
					frameParams.leftMargin = location[0];
					frameParams.topMargin = location[1];

					frameImage.setBackgroundColor(Color.TRANSPARENT);
					frameImage.setLayoutParams(frameParams);
					if (animLayer != null) {
						animLayer.addView(frameImage);
					}

					frameAnimation = (AnimationDrawable) frameImage.getDrawable();
					if (frameAnimation != null) {
						frameAnimation.start();
					}

					// Skipped once teardown has cleared itemView. Otherwise the caller's icon view
					// is hidden and bgIcon and animIcon are shown.
					if (itemView != null) {
						if (childitemView != null) {
							childitemView.setVisibility(View.GONE);
						}
						if (bgIcon != null) {
							bgIcon.setVisibility(View.VISIBLE);
						}

						if (animIcon != null) {
							animIcon.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
	}

	public void oneItemStartAnimation(AppInfo appInfo, View testItemView, boolean needClean) {
		setItemView(testItemView);
		AnimationLock.locked = true;
		
		// Stays true until teardown; isAnimating reports it.
		animating = true;
		gearView = new CircleRevealView(context);
		gearView.setClickable(true);
		animLayer.addView(gearView);
		// The reveal grows from the item centre in screen coordinates.
		gearView.startGrow(location[0] + (itemRight - itemLeft) / 2, location[1] + (itemBottom - itemTop) / 2);
		
		// add frame animation
		final ImageView gearViewImage = new ImageView(context);
		// gear_round must be an animation-list; its view is 1.5 times open_app_gear_size and
		// centred by gravity.
		tempResId = context.getResources().getIdentifier("gear_round", "anim", packageName);
		gearViewImage.setImageResource(tempResId);
		tempResId = context.getResources().getIdentifier("open_app_gear_size", "dimen", context.getPackageName());

		final LayoutParams frameParams3 = new LayoutParams((int) (context.getResources().getDimension(tempResId) * 1.5),
				(int) (context.getResources().getDimension(tempResId) * 1.5));
		frameParams3.gravity = Gravity.CENTER;

		gearViewImage.setBackgroundColor(Color.TRANSPARENT);
		gearViewImage.setLayoutParams(frameParams3);
		animLayer.addView(gearViewImage);
		
		// add  circle layer
		final ImageView iconImage = new ImageView(context);
		BitmapDrawable newIcon = null;
		Bitmap bmp = null;
		// Falls back to default_icon, which must be a BitmapDrawable for the cast. Either icon is
		// rounded by GameHelper.createRoundedIcon and set as the background so icon_front can
		// overlay it.
		if (appInfo.getAppIcon() != null) {
			newIcon = new BitmapDrawable(appInfo.getAppIcon());
		} else {
			tempResId = context.getResources().getIdentifier("default_icon", "drawable", packageName);
			newIcon = (BitmapDrawable) context.getResources().getDrawable(tempResId);
		}

		bmp = GameHelper.createRoundedIcon(newIcon);

		newIcon = new BitmapDrawable(bmp);
		if (Build.VERSION.SDK_INT >= 16) {
			iconImage.setBackground(newIcon);
		} else {
			iconImage.setBackgroundDrawable(newIcon);
		}

		tempResId = context.getResources().getIdentifier("icon_front", "drawable", context.getPackageName());
		// With needClean true, the rounded icon shows without the icon_front overlay.
		if (needClean == false) {
			iconImage.setImageDrawable(context.getResources().getDrawable(tempResId));
		} else {
			iconImage.setImageDrawable(null);
		}
		  
		final FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams((int) (context.getResources().getDimension(iconSizeResId) * 1.5),
				(int) (context.getResources().getDimension(iconSizeResId) * 1.5));
		params2.gravity = Gravity.CENTER;

		iconImage.setLayoutParams(params2);
		animLayer.addView(iconImage);
		
		// stopFrameAnimation stops this gear animation during teardown.
		frameAnimation = (AnimationDrawable) gearViewImage.getDrawable();
		if (frameAnimation != null) {
			frameAnimation.start();
		}
		
		// optional promotion message below the icon
		TextView promsgText = new TextView(context);
		FrameLayout.LayoutParams promsgParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		promsgParams.gravity = Gravity.CENTER;
		// iconImage has not been laid out yet, so getHeight() returns 0 here and the text sits 196
		// pixels below the centre.
		promsgParams.topMargin = iconImage.getHeight() + 196;
		promsgText.setLayoutParams(promsgParams);
		promsgText.setBackgroundColor(Color.TRANSPARENT);
		
		String promsg = appInfo.getPromsg();
		// The message view is added only for a non-empty promsg.
		if (promsg != null && promsg.length() > 0) {
			promsgText.setText(promsg);
			promsgText.setTextSize(15);
			tempResId = context.getResources().getIdentifier("app_text_color_white", "color", packageName);
			promsgText.setTextColor(context.getResources().getColor(tempResId));

			animLayer.addView(promsgText);
		}
	}

	public void setAnimLastUseItem(boolean anim) {
		this.animLastUseItem = anim;
		Log.d("IconAnimation","GZPTEST setAnimLastUseItem: "+anim);
	}

	public boolean isAnimating() {
		return this.animating;
	}

	public boolean getAnimLastUseItem() {
		Log.d("IconAnimation","GZPTEST getAnimLastUseItem: "+animLastUseItem);
		return this.animLastUseItem;
	}

	/**
	 * Removes child index 1 of animLayer, which is the round frame image added after iconLayer in
	 * stage 0, then reruns main1ItemStartAnimation. Callers set animStage to a nonzero value
	 * first, because stage 0 would re-initialise from the null view.
	 */
	public void mainItemStartAnimationSecond() {
		Log.d("IconAnimation", "GZPTEST mainItemStartAnimationSecond: ");
		if (animLayer != null) {
			if (animLayer.getChildCount() > 1) {
				animLayer.removeViewAt(1);
			}
			animLayer.setBackgroundColor(Color.TRANSPARENT);
			main1ItemStartAnimation(null, 0, null);
		}
	}

	/**
	 * Requires itemView to be non-null. Screen size is taken from the root view's bounds, and the
	 * icon size id is resolved here for later use.
	 */
	public void measureItem() {
		itemLeft = itemView.getLeft();
		itemRight = itemView.getRight();
		itemTop = itemView.getTop();
		itemBottom = itemView.getBottom(); 
		
		location = new int[2];
		itemView.getLocationOnScreen(location);
		
		screenWidth = itemView.getRootView().getRight() - itemView.getRootView().getLeft();
		screenHeight = itemView.getRootView().getBottom() - itemView.getRootView().getTop();
		
		iconSizeResId =   context.getResources().getIdentifier("main_app_icon_size", "dimen", context.getPackageName());
	}

	/**
	 * Same as removeAllView but leaves childView's animation uncleared; it is reached from message
	 * 2, where childView had no animation started.
	 */
	public void finishAnimation() {
		Log.d("IconAnimation", "GZPTEST finishAnimation: "+animLastUseItem);
		animLastUseItem = false;
		itemView = null;
		if (iconView != null) {
			iconView.setVisibility(View.GONE);
			iconView = null;
		}
		this.childView = null;

		stopFrameAnimation();
		AnimationLock.locked = false;
		stageTwo = false;

		if (animLayer != null) {
			animLayer.removeAllViews();
			// Detaching the layer lets the next run attach a new one to the root.
			if (animLayer.getParent() instanceof ViewGroup) {
				((ViewGroup) animLayer.getParent()).removeView(animLayer);
			}
		}
		iconLayer = null;
		animLayer = null;
		animating = false;
	}

	public void stopFrameAnimation() {
		if (frameAnimation != null) {
			frameAnimation.stop();
		}
	}

	/**
	 * Does nothing while animLastUseItem is true. Teardown runs right after startShrink is called,
	 * in the same call.
	 */
	public void stopAnimation2() {
		Log.d("IconAnimation","GZPTEST stopAnimation: ");
		if (animLastUseItem == false) {
			if (gearView != null) {
				gearView.startShrink();
				resetAndNotify();
			} else {
				resetAndNotify();
			}
		}

	}

	/**
	 * Full teardown; clearing childView's animation drops its fillAfter offset so it shows at its
	 * laid-out slot again.
	 */
	public void removeAllView() {
		Log.d("IconAnimation","GZPTEST removeAllView: "+animLastUseItem);
		animLastUseItem = false;
		itemView = null;
		if (iconView != null) {
			iconView.setVisibility(View.GONE);
			iconView = null;
		}
		if (this.childView != null) {
			this.childView.clearAnimation();
		}
		this.childView = null;
		stopFrameAnimation();
		AnimationLock.locked = false;
		stageTwo = false;

		if (animLayer != null) {
			animLayer.removeAllViews();
			if (animLayer.getParent() instanceof ViewGroup) {
				((ViewGroup) animLayer.getParent()).removeView(animLayer);
			}
		}
		iconLayer = null;
		animLayer = null;
		animating = false;
	}
}
