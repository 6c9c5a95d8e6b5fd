/*
 * Shows a draggable floating logo in its own overlay window through the WindowManager, with a
 * second window holding a menu that slides out beside it. Touches on the logo drive a three-state
 * machine (NORMAL, MENUON, SMALL). A tap opens the menu, a drag moves the window, and a release
 * docks the logo to the nearer side or, close to a screen edge, shrinks and half-hides it. A Timer
 * started by setCountDown posts to the Handler, which folds an open menu or re-docks the logo once
 * a full period passes without a touch. initView must run before show, hide, showMenu, foldMenu or
 * removeView, because it creates both windows and their layout params.
 */
package com.sylavik.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sylavik.sdk.utils.AnimUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FloatImageView extends ImageView implements View.OnTouchListener{
	
	private Context mContext;
	private WindowManager mWindowManager;
	/* logo的动画时间 */
	private static final long TIME_ANIM = 100;
	/* menu的动画时间 */
	private static final long TIME_MENU = 300;
	private LinearLayout logoLayout;
	private WindowManager.LayoutParams logoParams;
	private WindowManager.LayoutParams menuParams;
	private View menuView;
	/* logo所在点击点的坐标 */
	private float[] logoXY= new float[2];
	/* 达到缩小所需要的距离 */
	private static final float DISTANCE_CHANGE_LOGO = 20;
	/* 判断是否来自点击的误差 */
	private static final int DISTANCE_CLICK_ERROR = 25;
	/* 距离屏幕边缘的距离 */
	private static final int DISTANCE_MARGIN = 25;
	/* 判断触碰是在logo内插值 */
	private static final int DISTANCE_IN_LOGO_ERROR = 5;
	/* 手机屏幕宽度 */
	private int width;
	/* 计时器 */
	private Timer timer;
	/* 是否在触控中 */
	private volatile boolean isTouch = true;
	/* 传来正常状态的图片的ID */
	private int normal_img_Rid;
	/* 传来点击状态的图片的ID */
	private int menuon_img_Rid;
	private static final int WHAT_COUNT_DOWN = 0;
	private FloatStatus currentStatus;
	/* 判断是否显示menu */
	private boolean isShowMenu;
	/**
	 * Bound to the looper of the thread that builds the view, so timer ticks from the background
	 * thread run their window work on that thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_COUNT_DOWN:
				// 当计时到后有这个操作 消失或打开
				switch (currentStatus) {
				case MENUON://菜单已打开 进行折叠
					foldMenu();
					break;
				case NORMAL:// logo是个正常状态 进行迁移
					// The logo is moved to x 0 or x width at its saved y and then handled as a
					// release there, which takes the shrink-to-SMALL branch unless the tap test
					// happens to match.
					if (isLeft(logoXY[0])) {
						touchMove(FloatImageView.this, 0, logoXY[1]);
						handleLogoView(0, logoXY[1]);
					}
					else {
						touchMove(FloatImageView.this, width, logoXY[1]);
						handleLogoView(width, logoXY[1]);
					}
					break;
				default:
					break;
				}
				break;
			}
		};
	};
	
	/**
	 * width is the screen width in pixels used by every side and edge test; the two ids are the
	 * drawables for the closed and open-menu states.
	 */
	public FloatImageView(Context context,WindowManager windowManager,int width,int normal_img_Rid,int menuon_img_Rid) {
		super(context);
		this.mContext = context;
		mWindowManager = windowManager;
		this.width = width;
		this.normal_img_Rid = normal_img_Rid;
		this.menuon_img_Rid = menuon_img_Rid;
		this.setOnTouchListener(this);
		setImageResource(normal_img_Rid);
		currentStatus = FloatStatus.NORMAL;
	}
	
	/**
	 * 调用方法 用于初始化logo和menu
	 */
	public void initView(View menuView) {
		// initLogo must come first because initMenu copies the logo's starting position from
		// logoParams.
		initLogo();
		initMenu(menuView);
	}
	
	/**
	 * 调用方法 移除悬浮窗
	 */
	public void removeView() {
		// Removes the logoLayout window that initLogo added.
		mWindowManager.removeView(logoLayout);  
		// The menu window was added in initMenu and is removed whether or not hide() was called.
		mWindowManager.removeView((View) menuView.getParent()); 
		if(timer!=null){  
            timer.cancel();  
        } 
		// A countdown already queued must not touch the removed windows.
		handler.removeMessages(WHAT_COUNT_DOWN);
	}
	
	/**
	 * 调用方法 隐藏整个界面
	 */
	public void hide() {
		// Only visibility changes; both windows stay attached, and the timer keeps ticking.
		setVisibility(GONE);
		menuView.setVisibility(GONE);
	}
	
	/**
	 * 调用方法 显示整个界面
	 */
	public void show() {
		setVisibility(VISIBLE);
		menuView.setVisibility(VISIBLE);
	}
	
	/**
	 * 调用方法 打开menu
	 */
	public void showMenu() {
		// Works only from NORMAL; the menu window is placed just right of a left-side logo or just
		// left of a right-side one, e.g. a 100px logo at x 25 puts the menu at x 125, then its
		// content slides in from behind the logo.
		if (currentStatus == FloatStatus.NORMAL) {
			if (isLeft(logoParams.x)) {
				menuParams.x = logoParams.x+FloatImageView.this.getWidth();
				menuParams.y = logoParams.y;
				mWindowManager.updateViewLayout(((View) menuView.getParent()), menuParams);
				menuOn(-menuView.getWidth());
			}
			else {
				menuParams.x = logoParams.x-menuView.getWidth();
				menuParams.y = logoParams.y;
				mWindowManager.updateViewLayout(((View) menuView.getParent()), menuParams);
				menuOn(menuView.getWidth());
			}
			setImageResource(menuon_img_Rid);
			currentStatus = FloatStatus.MENUON;
			isShowMenu = true;
		}
	}
	
	/**
	 * 调用方法 关闭menu
	 */
	public void foldMenu() {
		// Only the menu content slides toward the logo side; the menu window itself stays attached
		// and visible.
		if (currentStatus == FloatStatus.MENUON) {
			if (isLeft(logoParams.x)) {
				menuOff(-menuView.getWidth());
			} else {
				menuOff(menuView.getWidth());
			}
			setImageResource(normal_img_Rid);
			currentStatus = FloatStatus.NORMAL;
			isShowMenu = false;
		}
	}
	
	public boolean isShowMenu() {
		return isShowMenu;
	}

	/**
	 * Changes only the flag; it neither opens nor folds the menu.
	 */
	public void setShowMenu(boolean isShowMenu) {
		this.isShowMenu = isShowMenu;
	}

	private void initLogo() {
		logoParams = new WindowManager.LayoutParams();
		// TYPE_PHONE puts the logo in an overlay above other apps; FLAG_NOT_FOCUSABLE keeps key
		// input with the window underneath.
		logoParams.type = WindowManager.LayoutParams.TYPE_PHONE;   
		logoParams.format = PixelFormat.RGBA_8888;  
		logoParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;  
		// With LEFT|TOP gravity, x and y are offsets from the screen's top-left corner, so the
		// logo starts at (25, 0).
		logoParams.gravity = Gravity.LEFT | Gravity.TOP;  
		logoParams.x = DISTANCE_MARGIN;  
		logoParams.y = 0;  
		logoParams.width = WindowManager.LayoutParams.WRAP_CONTENT;  
		logoParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		logoLayout = new LinearLayout(mContext);
		// logoLayout becomes the logo's parent; later updateViewLayout calls reach this window
		// through getParent().
		logoLayout.addView(this);
		mWindowManager.addView(logoLayout, logoParams);
	}
	
	@SuppressLint("NewApi")
	private void initMenu(View menuView) {
		this.menuView = menuView;
		// The menu content starts a full screen width off to the left and its container stays
		// invisible until menuOn, so nothing shows before the first open.
		menuView.setX(-width);
		((View) menuView.getParent()).setVisibility(View.INVISIBLE);
		menuParams = new WindowManager.LayoutParams();
		menuParams.type = WindowManager.LayoutParams.TYPE_PHONE;   
		menuParams.format = PixelFormat.RGBA_8888;  
		menuParams.x = logoParams.x;  
		menuParams.y = logoParams.y;  
		menuParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;  
		menuParams.gravity = Gravity.LEFT | Gravity.TOP;  
		menuParams.width = WindowManager.LayoutParams.WRAP_CONTENT;  
		menuParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// menuView must already sit inside a container not attached to any window; that container
		// is what gets added here.
		mWindowManager.addView(((View) menuView.getParent()), menuParams);
	}
	
	/**
	 * 对logo视图的点击事件进行处理
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean state = true;
		// Every touch event marks activity, so the next timer tick clears the flag instead of
		// firing the countdown.
		isTouch = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(v, event.getRawX(), event.getRawY());
			break;
		case MotionEvent.ACTION_MOVE:
			touchMove(v, event.getRawX(), event.getRawY());
			break;
		case MotionEvent.ACTION_UP:
			touchUp(v, event.getRawX(), event.getRawY());
			break;
		default:
			// Other actions, such as cancel, are left unhandled and reported as not consumed.
			state = false;
			break;
		}
		return state;
	}
	
	/**
	 * 点击的开始位置
	 * @param v
	 * @param x
	 * @param y
	 */
	private void touchDown(View v,float x,float y) {
		// A press outside the logo bounds is ignored, and logoXY keeps its previous value.
		if (isInView(x,y,FloatImageView.this)) {
			logoXY[0] = x;
			logoXY[1] = y;
		}
	}
	
	/**
	 * 拖动窗口 
	 * @param v
	 * @param x
	 * @param y
	 */
	private void touchMove(View v,float x,float y) {
		// Centers the logo under the finger, e.g. a finger at (300, 500) on a 100x100 logo moves
		// the window to (250, 450).
		logoParams.x = (int)x - FloatImageView.this.getWidth() / 2 ;
		logoParams.y = (int)y - FloatImageView.this.getHeight() / 2 ;
		mWindowManager.updateViewLayout(((View) FloatImageView.this.getParent()), logoParams);
	}
	
	/**
	 * 点击完成事件
	 * @param v
	 * @param x
	 * @param y
	 */
	private void touchUp(View v,float x,float y) {
		handleLogoView(x, y);
	}
	
	/**
	 * logo点击完成后事件处理
	 * @param x
	 * @param y
	 */
	private void handleLogoView(float x,float y) {
		switch (currentStatus) {
		case MENUON:
			// With the menu open, any release docks the logo and folds the menu.
			keepToSide(isLeft(x), y);
			foldMenu();
			saveXY(x, y);
			break;
		case NORMAL:
			// 1.点击事件 2.需要变小事件 3.停留在边缘
			if (isInView(x,y,FloatImageView.this) && Math.abs(logoXY[0]-x) < DISTANCE_CLICK_ERROR && Math.abs(logoXY[1]-y) <DISTANCE_CLICK_ERROR) {
				keepToSide(isLeft(x), y);
				showMenu();
			}
			else {
				if (isLeft(x)) {
					// Released within 20px of the left edge, the logo shrinks to half size and
					// half alpha and shifts outward by a quarter of its width, e.g. -25px for a
					// 100px logo.
					if (x < DISTANCE_CHANGE_LOGO) {
						changeSmall();
						changeAlpha(1, 0.5f);
						changeLocation(-getWidth()/4);
						currentStatus = FloatStatus.SMALL;
					}
					else {
						keepToSide(true, y);
					}
				}
				else {
					if (width - x < DISTANCE_CHANGE_LOGO) {
						changeSmall();
						changeAlpha(1, 0.5f);
						changeLocation(getWidth()/4);
						currentStatus = FloatStatus.SMALL;
					}
					else {
						keepToSide(false, y);
					}
				}
			}
			saveXY(x, y);
			break;
		case SMALL:
			// 离开边缘后恢复正常大小
			if (x > DISTANCE_MARGIN && width - x > DISTANCE_MARGIN) {
				changeBig();
				changeAlpha(0.5f, 1);
				changeLocation(0);
				keepToSide(isLeft(x), y);
				currentStatus = FloatStatus.NORMAL;
			}
			saveXY(x, y);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 判断点击是否在目标view内
	 * @param x
	 * @param y
	 * @return 返回true false
	 */
	private boolean isInView(float x,float y,View target) {
		int[] locationLeftTop = new int[2];
		target.getLocationOnScreen(locationLeftTop);
		// Both bounds are offset by DISTANCE_IN_LOGO_ERROR, so the box is the logo's on-screen
		// rectangle shifted 5px right and down.
		if (x > locationLeftTop[0]+DISTANCE_IN_LOGO_ERROR && x < locationLeftTop[0]+target.getWidth()+DISTANCE_IN_LOGO_ERROR
				&& y > locationLeftTop[1]+DISTANCE_IN_LOGO_ERROR && y < locationLeftTop[1]+target.getHeight()+DISTANCE_IN_LOGO_ERROR) {
			return true;
		}
		return false;
	}
	
	private boolean isLeft(float x) {
		// Integer division, and a point exactly at the midpoint counts as right, e.g. width 1081
		// gives 540.
		if (x < width/2) {
			return true;
		}
		else {
			return false;
		}
	}
	
	private void clearXY() {
		logoXY[0] = -1;
		logoXY[1] = -1;
	}
	
	private void saveXY(float x,float y) {
		logoXY[0] = x;
		logoXY[1] = y;
	}
	
	/**
	 * 保持logo view停靠在屏幕左边或右边
	 * @param y
	 */
	private void keepToSide(boolean isLeft,float y) {
		if (isLeft) {
			// Both sides keep a 25px margin; on the right x is width - 25 - logo width, e.g. 1080
			// - 25 - 100 = 955, and y centers the logo on the touch.
			logoParams.x = DISTANCE_MARGIN;
			logoParams.y = (int)y - FloatImageView.this.getHeight() / 2 ;
			mWindowManager.updateViewLayout((View) FloatImageView.this.getParent(), logoParams);
		}
		else {
			logoParams.x = width - DISTANCE_MARGIN - FloatImageView.this.getWidth();
			logoParams.y = (int)y - FloatImageView.this.getHeight() / 2 ;
			mWindowManager.updateViewLayout((View) FloatImageView.this.getParent(), logoParams);
		}
	}
	
	/**
	 * logo变小
	 */
	private void changeSmall() {
		// Scales both axes from 1.0 to 0.5 over TIME_ANIM ms; changeBig reverses it.
		AnimUtil.changeSize(this, TIME_ANIM, 1.0f, 0.5f, 1.0f, 0.5f);
	}
	
	/**
	 * logo变大
	 */
	private void changeBig() {
		AnimUtil.changeSize(this, TIME_ANIM, 0.5f, 1.0f, 0.5f, 1.0f);
	}
	
	/**
	 * logo偏移 达到半边隐藏
	 */
	private void changeLocation(float to) {
		// UNUSED_FROM: the move starts from the current position.
		AnimUtil.changeLocation(this, TIME_ANIM, TIME_ANIM, AnimUtil.UNUSED_FROM, to);
	}
	
	/**
	 * logo的透明度的变化
	 * 
	 * @param from
	 * @param to
	 */
	private void changeAlpha(float from, float to) {
		AnimUtil.changeAlpha(this, TIME_ANIM, from, to);
	}
	
	/**
	 * menu显示时的变化
	 * @param from
	 */
	private void menuOn(float from) {
		// Slides the menu content from the given offset to 0 over TIME_MENU ms and makes its
		// container visible for the first time after initMenu.
		AnimUtil.changeLocation(menuView, TIME_MENU, 0, from, 0f);
		((View) menuView.getParent()).setVisibility(View.VISIBLE);
	}
	
	/**
	 * 用动画将menu移出可见位置
	 * @param to
	 */
	private void menuOff(float to) {
		AnimUtil.changeLocation(menuView, TIME_MENU, 0, AnimUtil.UNUSED_FROM, to);
	}
	
	/**
	 * 设置无操作时自动收起的倒计时
	 * @param timeDown
	 */
	public void setCountDown(int timeDown) {
		// Each call makes a new Timer, and only the latest is kept in timer for removeView to
		// cancel.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if (isTouch) {
					isTouch = false;
				}
				else {
					handler.sendEmptyMessage(WHAT_COUNT_DOWN);
				}
			}
		}, 0, timeDown);
	}
	
	enum FloatStatus{
		MENUON,NORMAL,SMALL;
	}
	
}
