/*
 * Renders a sliding-tile puzzle on a square SurfaceView: it scales the puzzle image, cuts it into
 * one bitmap per chip with a nine-patch mask on top, and draws those bitmaps over a background at
 * rectangles kept per chip number. Touches drag a chip and the chips between it and the empty cell
 * along one axis, and releasing commits the move to the FifteensPuzzle model and queues a
 * ChipAnimation for each chip that moved. onDraw advances the animations by elapsed wall time; a
 * GameThread is started in surfaceCreated and joined in surfaceDestroyed. Once the puzzle is
 * solved, by hand or through solve(), the full image fades in and REQUEST_FINISH is posted to the
 * handler after a delay. mPuzzle must be set before the view is sized, because the geometry is
 * derived from its fieldSize.
 */
package com.syvonor.davinci2.fifteen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syvonor.davinci2.Game.ContentLoader;
import com.syvonor.davinci2.R;

import java.util.ArrayList;

public class PuzzlesRenderer extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * What gets posted as an empty message to the handler set through setHandler.
	 */
	public static int REQUEST_FINISH = 101;
	private static int SECOND_FOR_SOLVE_ANIM = 2;
	/**
	 * With SECOND_FOR_SOLVE_ANIM = 2 this gives 2000 ms, and the next line gives 4000 ms, leaving
	 * the automatic solve its 2 s of tile motion before the fade.
	 */
	private static int MILLISECOND_START_WIN_AFTER_HAND_SOLVE = 1000 * SECOND_FOR_SOLVE_ANIM;
	private static int MILLISECOND_START_WIN_AFTER_AUTOMATIC_SOLVE = 1000 * SECOND_FOR_SOLVE_ANIM * 2;
	/**
	 * Alpha added per faded frame: 25 frames reach 250 and the 26th reaches 260, which is clamped
	 * to 255.
	 */
	private static int SPEED_ALPHA = 10;
	
	private Context mContext;
	/**
	 * Starts true, so the whole original image is shown until the first touch, which only clears
	 * this flag.
	 */
	private boolean isPreview = true;
	private ArrayList<ChipAnimation> mListAnimation = new ArrayList<ChipAnimation>();
	
	private Paint mPaintFinal = new Paint();
	private GameThread mGameLoopThread;
    private FifteensPuzzle mPuzzle;
    private int mSizeSurface;
    private float mSizeView;
    /**
     * -1 means no chip is grabbed.
     */
    private int mCurTouchedChip = -1;
    /**
     * Chips that slide together during the current drag; null when nothing is being dragged.
     */
    private ArrayList<Integer> mCurMovedChips;
    /**
     * Drag offset so far, kept within [0, mSizeView] or [-mSizeView, 0] depending on mDirection.
     */
    private Point mCurDelta;
    private Point mLastTouchPos;
    /**
     * +1 for right/down, -1 for left/up.
     */
    private int mDirection;
	/**
	 * (1,0) for horizontal and (0,1) for vertical moves; multiplying by it zeroes finger motion
	 * off the move axis.
	 */
	private Point moveDirectionMask;
	private Handler mHandler;
	private boolean mAutomaticSolve;
	private boolean mHandSolve;
	
	private ArrayList<ChipAnimation> listToRemove = new ArrayList<ChipAnimation>();
	private ArrayList<ChipAnimation> listToRemoveFinal = new ArrayList<ChipAnimation>();
	
	private double mLastFrameTime;
    private Rect mSurfaceRect;
    private int mCounterAlpha;
    private boolean isSolved;
    
    /**
     * Both lists are indexed by chip number and hold fieldSize²−1 entries after createPuzzles: the
     * rectangle where each chip is drawn now, and the image piece drawn there.
     */
    private ArrayList<RectF> mRects;
    private ArrayList<Bitmap> mBitmaps;
    
    
    /**
     * Counterparts of mRects, mListAnimation and mBitmaps, used only once solve() has switched the
     * view to automatic mode.
     */
    private ArrayList<RectF> finalRects = new ArrayList<RectF>();
    private ArrayList<ChipAnimation> finalAnim = new ArrayList<ChipAnimation>();
    private ArrayList<Bitmap> finalBitmaps = new ArrayList<Bitmap>();
    
    private Bitmap mBackgroundBitmap;
    private Bitmap mOriginalBitmap;
	
	/**
	 * Moves a chip's top-left corner linearly from startRect to endRect over animationTime seconds
	 * and keeps startRect's size; e.g. passedTime 0.1 of 0.2 gives delta 0.5, so left 0 → 100
	 * yields x = 50, truncated to int.
	 */
	class ChipAnimation {
		
		public double passedTime = 0;
		public double animationTime = 0.2f;
		public RectF startRect;
		public RectF endRect;
		public int chipNumber;
		
		public RectF getRect() {
			double delta = passedTime / animationTime;
			// Clamping makes frames that overshoot the duration land exactly on endRect.
			if (delta > 1) {
				delta = 1;
			}
			int x = (int) (startRect.left + (endRect.left - startRect.left) * delta);
			int y = (int) (startRect.top + (endRect.top - startRect.top) * delta);
			return new RectF(x, y, x + startRect.width(), y + startRect.height());
		}
		
		public boolean isCompleted() {
			return (passedTime >= animationTime);
		}
		
	}

    public PuzzlesRenderer(Context context) {
        super(context);
        mGameLoopThread = new GameThread(this);
        getHolder().addCallback(this);
        mContext = context;
    }

    public PuzzlesRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGameLoopThread = new GameThread(this);
        getHolder().addCallback(this);
        mContext = context;
    }

    public PuzzlesRenderer(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
        mGameLoopThread = new GameThread(this);
        getHolder().addCallback(this);
        mContext = context;
    }
    
    /**
     * No GameThread is made here; surfaceCreated creates a fresh one for every constructor anyway.
     */
    public PuzzlesRenderer(Context context, FifteensPuzzle puzzle) {
    	super(context);
        mPuzzle = puzzle;
        getHolder().addCallback(this);
        mContext = context;
    }

    public void setPuzzle(FifteensPuzzle puzzle) {
        mPuzzle = puzzle;
    }
 
    public void surfaceCreated(SurfaceHolder holder) {
    	// fieldSize is an int, so this divides whole pixels: a 1003 px short side with fieldSize 4
    	// gives mSizeView 250 and a 1000 px board image.
    	mSizeSurface = Math.min(getWidth(), getHeight());
    	mSizeView = mSizeSurface / mPuzzle.fieldSize;
    	createPuzzles();
    	mGameLoopThread = new GameThread(this);
        mGameLoopThread.setRunning(true);
        mGameLoopThread.start();
        Log.v("TAG","Surface 15 surfaceCreated ");
    }
 
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
       Log.v("TAG","Surface 15 surfaceChanged ");
    }
 
    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        // Stops the loop, then retries join through interrupts so the thread has ended before the
        // surface is released.
        mGameLoopThread.setRunning(false);
        while (retry) {
            try {
                mGameLoopThread.join();
                mGameLoopThread = null;
                retry = false;
            } catch (InterruptedException e) {
            }
        }
        Log.v("TAG","Surface 15 surfaceDestroyed ");
    }
    
    @Override
    protected void onDraw(Canvas canvas) { 
    	// Seconds, so animations advance by real elapsed time, not by frame count.
    	double curTime = System.currentTimeMillis()/1000.0;
    	double deltaTime = curTime - mLastFrameTime;
    	if (canvas != null) {
    		canvas.drawBitmap(mBackgroundBitmap, null, mSurfaceRect, null);
    		if (!mAutomaticSolve) {
        		listToRemove.clear();
        		for (ChipAnimation chipAnimation : mListAnimation) {
        			chipAnimation.passedTime += deltaTime;
        			// Writing the interpolated rect back keeps drawing and touch hit-testing on
        			// the chip's animated position.
        			mRects.set(chipAnimation.chipNumber, chipAnimation.getRect());
        			if (chipAnimation.isCompleted()) {
        				listToRemove.add(chipAnimation);
        			}
        		}
        		mListAnimation.removeAll(listToRemove);
        		if (!isPreview) {
        			for (int i = 0; i < mBitmaps.size(); i++) {
        				canvas.drawBitmap(mBitmaps.get(i), null, mRects.get(i), null);
        			}
        			// The fade starts only after every move animation has finished.
        			if (mHandSolve && mListAnimation.size() == 0) {
        				drawAlphaOriginal(canvas);
        			}
        		}else{
        			 canvas.drawBitmap(mOriginalBitmap, null, mSurfaceRect, null);
        		}
        	} else if (mAutomaticSolve) {
        		listToRemoveFinal.clear();
        		for (ChipAnimation chipAnimation : finalAnim) {
        			chipAnimation.passedTime += deltaTime;
        			finalRects.set(chipAnimation.chipNumber, chipAnimation.getRect());
        			if (chipAnimation.isCompleted()) {
        				listToRemoveFinal.add(chipAnimation);
        			}
        		}
        		finalAnim.removeAll(listToRemoveFinal);
        		// The count comes from mBitmaps, which matches finalBitmaps since both hold
        		// fieldSize²−1 pieces.
        		for (int i = 0; i < mBitmaps.size(); i++) {
        			canvas.drawBitmap(finalBitmaps.get(i), null, finalRects.get(i), null);
        		}
        		if (mAutomaticSolve && finalAnim.size() == 0) {
        			drawAlphaOriginal(canvas);
        		}
        	}
    	}
    	mLastFrameTime = curTime;
        
    }
    
    /**
     * mCounterAlpha is not reset here, so the fade climbs over successive frames and then stays at
     * 255.
     */
    private void drawAlphaOriginal(Canvas canvas) {
    	if (mCounterAlpha < 255) {
    		mCounterAlpha += SPEED_ALPHA;
    		mPaintFinal.setAlpha(mCounterAlpha <= 255 ? mCounterAlpha : 255);
		}
		canvas.drawBitmap(mOriginalBitmap, null, mSurfaceRect,mPaintFinal);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	mSizeSurface = Math.min(getWidth(), getHeight());
    	// Same geometry as surfaceCreated; the tile bitmaps are rebuilt for the new size.
    	mSizeView = mSizeSurface / mPuzzle.fieldSize;
    	createPuzzles();
    	Log.v("TAG","Surface 15  surview onSizeChanged ");
    }
    
    /**
     * Loops over all fieldSize² indices, putting each chip's rect at its current position and each
     * piece at the cell for that index, then drops the rect at missedChipNumber and the last
     * piece, so drawing covers only the real chips.
     */
    private void createPuzzles() {
    	final int countViews = mPuzzle.fieldSize * mPuzzle.fieldSize;
    	mBitmaps = new ArrayList<Bitmap>(countViews);
    	mRects = new ArrayList<RectF>(countViews);
    	Bitmap orig = ContentLoader.imageNamed(mPuzzle.getImage());
    	// E.g. mSizeView 250 × fieldSize 4 = 1000 px.
    	int sizeBitmap = (int) (mSizeView * mPuzzle.fieldSize);
    	mSurfaceRect = new Rect(0, 0, mSizeSurface, mSizeSurface);
    	// Scaling must happen before recycle, since orig is unusable afterwards.
    	mOriginalBitmap = Bitmap.createScaledBitmap(orig, sizeBitmap, sizeBitmap, false);
        if (orig != null) {
        	orig.recycle();
        }
        mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fifteen_puzzle_field);
        mBackgroundBitmap = Bitmap.createScaledBitmap(mBackgroundBitmap, sizeBitmap, sizeBitmap, false);
        for (int i = 0;i < countViews; i++) {
        	FifteensPuzzle.Position position = mPuzzle.positionForChipWithNumber(i);
        	RectF rect = getRectForChipPosition(position);
        	mRects.add(rect);
        	
        	position = mPuzzle.getPositionForCellOfIndex(i);
        	rect = getRectForChipPosition(position);
        	// Cut from the cell's rect in the scaled image; the rect lies inside sizeBitmap
        	// because both use mSizeView.
        	mBitmaps.add(Bitmap.createBitmap(mOriginalBitmap, (int)rect.left, (int)rect.top, (int)rect.width(), (int)rect.height()));
        }
        mRects.remove(mPuzzle.missedChipNumber);
        mBitmaps.remove(mBitmaps.size() - 1);
        overlayMask(mBitmaps);
    }
    
    /**
     * Draws one cell-sized mask on top of every piece, changing the bitmaps in the list in place.
     */
    private void overlayMask(ArrayList<Bitmap> bitmaps) {
    	Bitmap maskBitmap = getNinePatch(R.drawable.fifteen_mask, (int) mSizeView, (int) mSizeView);
    	Canvas canvas = new Canvas();
    	RectF rectF = new RectF(0,0, mSizeView, mSizeView);
    	for (Bitmap bitmap : bitmaps) {
    		canvas.setBitmap(bitmap);
    		canvas.drawBitmap(maskBitmap, null, rectF, null);
    	}
    	if (maskBitmap != null) {
    		maskBitmap.recycle();
    	}
    }
    
    /**
     * Stretches a nine-patch resource to width×height through its chunk and returns it as a new
     * ARGB_8888 bitmap.
     */
    public Bitmap getNinePatch(int id, int width, int height) {
 
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), id);
        byte[] chunk = bitmap.getNinePatchChunk();
        NinePatchDrawable ninePatch = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
        ninePatch.setBounds(0, 0, width, height);
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        ninePatch.draw(canvas);
        return outputBitmap;
    }
    
    /**
     * E.g. column 2, row 1, mSizeView 250 → (500, 250, 750, 500).
     */
    private RectF getRectForChipPosition(FifteensPuzzle.Position position) {
    	float x = position.column * mSizeView;
    	float y = position.row * mSizeView;
    	return new RectF(x, y, x + mSizeView, y + mSizeView);
    }
    
    @Override 
    public boolean onTouchEvent(MotionEvent event) { 
    	switch (event.getAction()) {
		
    	case MotionEvent.ACTION_DOWN:
    		mCurDelta = new Point(0,0);
    		if (!isPreview) {
    			int numChip = getTouchedChipNum(event.getX(), event.getY());
            	// Only chips the model lets move can be grabbed; the chips between them and the
            	// empty cell are then dragged with them.
            	if (numChip != -1 && mPuzzle.canMoveChipWithNumber(numChip)) {
            		mCurTouchedChip = numChip;
            		mCurMovedChips = mPuzzle.chipNumbersBetweenEmptyCellAndChip(numChip);
            		FifteensPuzzle.MoveDirection direction = mPuzzle.directionMoveForChipWithNumber(numChip);
            		if (direction == FifteensPuzzle.MoveDirection.MOVE_DIRECTION_LEFT || direction == FifteensPuzzle.MoveDirection.MOVE_DIRECTION_RIGHT) {
            			moveDirectionMask = new Point(1,0);
            		} else {
            			moveDirectionMask = new Point(0,1);
            		}
            		if (direction == FifteensPuzzle.MoveDirection.MOVE_DIRECTION_LEFT || direction == FifteensPuzzle.MoveDirection.MOVE_DIRECTION_UP) {
            			mDirection = -1;
            		} else {
            			mDirection = 1;
            		}
            	}
            	// This break sits inside the if, so the next two lines run only on a touch during
            	// preview.
            	break;
			}
    		isPreview = false;
    		break;
		case MotionEvent.ACTION_UP:
			if (mCurTouchedChip != -1) {
        		// The move is committed to the model on release whatever the drag distance, so a
        		// tap also moves; each moved chip then animates from its dragged rect to its new
        		// cell.
        		ArrayList<Integer> movedChips = mPuzzle.moveChipWithNumber(mCurTouchedChip);
            	if (movedChips != null) {
            		for (Integer chipNumber : movedChips) {
            			ChipAnimation chipAnimation = new ChipAnimation();
            			chipAnimation.startRect = mRects.get(chipNumber);
            			FifteensPuzzle.Position position = mPuzzle.positionForChipWithNumber(chipNumber);
            			RectF endRect = getRectForChipPosition(position);
            			chipAnimation.endRect = endRect;
            			chipAnimation.chipNumber = chipNumber;
            			mListAnimation.add(chipAnimation);
            		}
            	}
            	Log.v("TAG","isCompleted="+mPuzzle.isCompleted());
        	}
        	mCurMovedChips = null;
        	mCurTouchedChip = -1;
        	// isSolved keeps the finish message from being sent twice; mHandSolve starts the fade
        	// in onDraw.
        	if (mPuzzle.isCompleted() && mHandler != null && !isSolved) {
        		isSolved = true;
        		mHandSolve = true;
        		mHandler.sendEmptyMessageDelayed(REQUEST_FINISH, MILLISECOND_START_WIN_AFTER_HAND_SOLVE);
        	}
			break;
		case MotionEvent.ACTION_MOVE:
        	if (mCurMovedChips != null) {
        		// Example: moving right with mSizeView 250, mCurDelta.x 240 and dx 30 gives 270 >
        		// 250, so dx becomes 10 and the offset stops at 250; going below 0 makes dx pull
        		// the offset back to exactly 0.
        		int dx = (int)(event.getX() - mLastTouchPos.x) * moveDirectionMask.x;
        		int dy = (int)(event.getY() - mLastTouchPos.y) * moveDirectionMask.y;
        		Point nextDelta = new Point(mCurDelta.x + dx, mCurDelta.y + dy);
        		// Keep the dragged chips between their start cell and the empty cell
        		if (mDirection > 0) {
        			if (nextDelta.y < 0 || nextDelta.x < 0) {
        				dx = -mCurDelta.x;
        				dy = -mCurDelta.y;
        			} else if (nextDelta.y > mSizeView || nextDelta.x > mSizeView) {
        				dx = (int) (mSizeView - mCurDelta.x) * moveDirectionMask.x;
	        			dy = (int) (mSizeView - mCurDelta.y) * moveDirectionMask.y;
	        		}
        		} else {
        			if (nextDelta.y > 0 || nextDelta.x > 0) {
        				dx = -mCurDelta.x;
        				dy = -mCurDelta.y;
        			} else if (nextDelta.y < -mSizeView || nextDelta.x < -mSizeView) {
	        			dx = (int) (-mSizeView - mCurDelta.x) * moveDirectionMask.x;
	        			dy = (int) (-mSizeView - mCurDelta.y) * moveDirectionMask.y;
	        		}
        		}
        		mCurDelta.x += dx;
        		mCurDelta.y += dy;
        		// The RectFs in mRects are shifted in place, so onDraw shows the drag at once.
        		for (Integer num : mCurMovedChips) {
        			RectF rect = mRects.get(num);
					rect.offset(dx, dy);
				}
            }
			break;
		}
    	super.onTouchEvent(event);
    	// Stored after every event, so each MOVE measures only the motion since the previous
    	// event.
    	mLastTouchPos = new Point((int)event.getX(), (int)event.getY());
        return true;
    }
    
    /**
     * Returns the first chip whose rect holds the point, its index being the chip number, or -1 if
     * none does.
     */
    private int getTouchedChipNum(float x, float y) {
    	for (int i = 0; i < mRects.size(); i++) {
			if (mRects.get(i).contains((int)x, (int)y)) {
				return i;
			}
		}
    	return -1;
    }
    
    /**
     * Shows the whole original again until the next touch.
     */
    public void setOnPreview() {
		isPreview = true;
	}
    
    /**
     * Works only once: it solves the model, builds a fresh set of pieces and rects from the solved
     * positions, and animates each chip over 2 s from its current rect to its final one;
     * setHandler must have been called before this.
     */
    public void solve() {
    	if (!isSolved) {
    		mPuzzle.solve();
        	FifteensPuzzle.Position position;
        	RectF rect;
        	final int countViews = mPuzzle.fieldSize * mPuzzle.fieldSize;
            for (int i = 0;i < countViews; i++) {
            	position = mPuzzle.positionForChipWithNumber(i);
            	rect = getRectForChipPosition(position);
            	finalRects.add(rect);
            	
            	position = mPuzzle.getPositionForCellOfIndex(i);
            	rect = getRectForChipPosition(position);
            	finalBitmaps.add(Bitmap.createBitmap(mOriginalBitmap, (int)rect.left, (int)rect.top, (int)rect.width(), (int)rect.height()));
            }
            finalRects.remove(mPuzzle.missedChipNumber);
            finalBitmaps.remove(finalBitmaps.size() - 1);
            overlayMask(finalBitmaps);
            for (int i = 0; i < finalRects.size(); i++) {
    			ChipAnimation chipAnimation = new ChipAnimation();
    			chipAnimation.animationTime = SECOND_FOR_SOLVE_ANIM;
    			chipAnimation.startRect = mRects.get(i);
    			chipAnimation.endRect = finalRects.get(i);
    			chipAnimation.chipNumber = i;
    			finalAnim.add(chipAnimation);
    		}
            isSolved = true;
    		mAutomaticSolve = true;
    		mHandler.sendEmptyMessageDelayed(REQUEST_FINISH, MILLISECOND_START_WIN_AFTER_AUTOMATIC_SOLVE);
    	}
	}
    
    /**
     * This handler receives REQUEST_FINISH when the puzzle is solved.
     */
    public void setHandler(Handler handler) {
		mHandler = handler;
	}
}
