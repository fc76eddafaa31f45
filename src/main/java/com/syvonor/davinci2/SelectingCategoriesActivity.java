/*
 * Lets the user pick a quiz category: in portrait a cover-flow carousel and in landscape a
 * vertical scroll list of scalable buttons, each kept in step with a paged fragment view. onCreate
 * loads the categories from Game and maps each name to an image and a title resource through the
 * two static maps. It then sets up the pager and builds whichever selector matches the current
 * orientation. mCurPosition is the shared state: the pager listener, the cover-flow listener and
 * the landscape click listener each update it and move the other widget. The index is saved and
 * restored across recreation, and onCreate also shows a hint toast until it has been seen and may
 * offer a rating dialog.
 */
package com.syvonor.davinci2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvonor.davinci2.Game.Game;
import com.syvonor.davinci2.dialogs.InfoDialog;
import com.syvonor.davinci2.utils.CustomViewPager;
import com.syvonor.davinci2.utils.coverflow.CoverFlow;
import com.syvonor.davinci2.utils.coverflow.CoverFlowAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class SelectingCategoriesActivity extends BaseActivity {

    /**
     * Key in the PREF_NAME preferences marking that the hint toast was shown; a missing key reads
     * as false, so the toast appears until the flag is committed.
     */
    private static final String FIRST_TOAST = "firstToast";
    public static final String PREF_NAME = "prefs_select";
	public static final int DEFAULT_CATEGORY = 0;
	/**
	 * onActivityResult refreshes the current page's grid only for this request code together with
	 * RESULT_OK.
	 */
	public static final int REQUEST_REFRESH_ADAPTERS = 256;
	public static final String TAG = SelectingCategoriesActivity.class.getName();

	/**
	 * Keyed by the category name that Game reports; a name missing here gives a null entry in the
	 * titles list built in onCreate.
	 */
	public static final HashMap<String, Integer> mapCatTitles 
		= new HashMap<String, Integer>() {{
			put("art", R.string.CT_ART);
			put("history", R.string.CT_HISTORY);
			put("logic", R.string.CT_LOGIC);
			put("math", R.string.CT_MATH);
			put("pirates", R.string.CT_ADVENTURE);
			put("technique", R.string.CT_TECH);
			put("jokes", R.string.CT_JOKES);
			put("literature", R.string.CT_LITERATURE);
			put("mensa", R.string.CT_MENSA);
			put("music", R.string.CT_MUSIC);
			put("sport", R.string.CT_SPORT);
			put("travels", R.string.CT_TRAVELS);
            put("film", R.string.CT_FILM);
            put("9victory", R.string.CT_9MAY);
            put("russia", R.string.CT_RUSSIA);
            put("football", R.string.CT_FOOTBALL);
    }};

    /**
     * Uses the same keys as mapCatTitles, so a category gets its image and title at the same list
     * index.
     */
    public static final HashMap<String, Integer> mapCatImages
            = new HashMap<String, Integer>() {{
        put("art", R.drawable.art);
        put("history", R.drawable.history);
        put("logic", R.drawable.logic);
        put("math", R.drawable.math);
        put("pirates", R.drawable.adv);
        put("technique", R.drawable.tech);
        put("jokes", R.drawable.jokes);
        put("literature", R.drawable.literature);
        put("mensa", R.drawable.mensa);
        put("music", R.drawable.music);
        put("sport", R.drawable.sport);
        put("travels", R.drawable.travels);
        put("film", R.drawable.film);
        put("9victory", R.drawable.victory9);
        put("russia", R.drawable.russia);
        put("football", R.drawable.football);
    }};
	
    private enum Orientation {
    	PORTRAIT,
    	LANDSCAPE
    }

    private CoverFlow mCoverFlow;
	private CustomViewPager mPager;
    /**
     * Also used as the pager's page count and offscreen limit.
     */
    public  int mCountCategories;  

    /**
     * One index shared by pager, cover flow and landscape list; all three are built from the same
     * category list in the same order, so index i means the same category in each.
     */
    private int mCurPosition = DEFAULT_CATEGORY;
    /**
     * Set once in onCreate and read by onPageSelected to choose which selector to move.
     */
    private Orientation mCurOrientation;

    //for LandScape
    private LayoutInflater mInflater;
    /**
     * Landscape only and null in portrait; the item at index i carries tag i, which the click
     * listener reads back.
     */
    private ArrayList<View> listViews;
    private LinearLayout linearLayout;
    private ScrollView scrollView;
    /**
     * True while a landscape scale animation runs; clicks are ignored while it is set.
     */
    private boolean isAnimLandRun;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_selecting_categories);
		setTitle(R.string.chooseLevel);

        final SharedPreferences pref = getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        boolean isFirstToast=pref.getBoolean(FIRST_TOAST, false);

        if(isFirstToast==false) {

            // Two long toasts are queued one after the other, so the hint stays on screen longer
            // than a single toast.
            final int TOAST_APPEARANCES_QTY = 2;
            for (int i = 0; i < TOAST_APPEARANCES_QTY; i++) {
                Toast.makeText(this, R.string.firstToast, Toast.LENGTH_LONG).show();
            }
            // commit writes the flag synchronously, so the toast is not repeated on the next
            // creation.
            pref.edit().putBoolean(FIRST_TOAST,true).commit();

        }

        // The 15% roll in rateUs only happens while the user has not yet chosen to rate.
        if(!Settings.instance().isRateUs()) {
            rateUs();
        }

        Log.v(TAG, "test= onCreate pos=" + mCurPosition);
		// Any failure during setup is printed and closes the activity instead of leaving it half
		// built.
		try {
			List<Game.Category> listCategories = Game.game().getAllCategories();
			
			mCountCategories = listCategories.size();

	        final ArrayList<Integer> categoriesImages = new ArrayList<Integer>(mCountCategories);
	        final ArrayList<Integer> categoriesTitles = new ArrayList<Integer>(mCountCategories);

	        for(Game.Category cat : listCategories) {
	        	categoriesImages.add(mapCatImages.get(cat.name));
	        	categoriesTitles.add(mapCatTitles.get(cat.name));
				Log.v(TAG, "cat.name=" + cat.name);

	        }

            mPager = (CustomViewPager) findViewById(R.id.pager);
            // The limit equals the page count, so every category page stays alive rather than
            // being recreated on swipe.
            mPager.setOffscreenPageLimit(mCountCategories);
            mPager.setData(getSupportFragmentManager(), mCountCategories);
            mPager.setOnPageChangeListener(mPageListener);

	    	int orientation = getResources().getConfiguration().orientation;
	    	
	    	if(orientation == Configuration.ORIENTATION_PORTRAIT) {
	    		mCurOrientation = Orientation.PORTRAIT;
	    		
                mCoverFlow = (CoverFlow) findViewById(R.id.coverFlow);
                mCoverFlow.setAdapter(new CoverFlowAdapter(this, categoriesImages, categoriesTitles));

                int spacingCover = getResources().getDimensionPixelSize(R.dimen.btCatSpacing);
                
                mCoverFlow.setSpacing(spacingCover);
                mCoverFlow.setAnimationDuration(1000);
                mCoverFlow.setOnItemSelectedListener(mCoverFlowItemListener);

                // Must come after mCoverFlow is assigned, since setSelectedCategory uses both the
                // pager and the cover flow.
                setSelectedCategory();
	    		Log.v(TAG, "onconfigCreate=ORIENTATION_PORTRAIT");

	    	} 
	        	
	    	if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
	            //for LandScape
	    		mCurOrientation = Orientation.LANDSCAPE;
	            mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            scrollView = (ScrollView) findViewById(R.id.scroll);
	            // получаем линейный лэйаут элемента соответствующего макета для грида
	            linearLayout = (LinearLayout) this.findViewById(R.id.list);
	            listViews = getViewsCategories(categoriesImages,categoriesTitles);
                final int lenCategories = listViews.size();
	            for (int i=0; i<lenCategories; i++) {
	            	linearLayout.addView(listViews.get(i));
	            }

	            // Posted so it runs after layout; before that getTop and getBottom are still zero
	            // and the scroll target would be wrong.
	            scrollView.post(new Runnable() {
	                public void run() {
	                	startAnimationLand(listViews.get(mCurPosition));
	            	}
	          	});   	     
	    		Log.v(TAG, "onconfigCreate=ORIENTATION_LANDSCAPE");
	    	}
	        
	    
		} catch (Exception ex) {
			ex.printStackTrace();
			finish();
		}
	}


    /**
     * Portrait only: it needs both mPager and mCoverFlow to be non-null.
     */
    private void setSelectedCategory() {
        Log.v(TAG, "test= setDefault pos=" + mCurPosition);
        mPager.setCurrentItem(mCurPosition);
        mCoverFlow.setSelection(mCurPosition);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == REQUEST_REFRESH_ADAPTERS) {
			// On a FragmentStatePagerAdapter, instantiateItem returns the fragment already held
			// for that position, so this reaches the visible grid rather than a new one.
			FrGridCategory frGrid = (FrGridCategory) ((FragmentStatePagerAdapter) mPager.getAdapter()).instantiateItem(mPager, mCurPosition);
			if (frGrid != null) frGrid.notifyDataSetChanged();
		}
	}

	private ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        	
        	// In portrait, a single simulated key press moves the cover flow, its direction taken
        	// from the old and new index: for example, going from page 2 to page 3 sends
        	// DPAD_RIGHT.
        	if(mCurOrientation == Orientation.PORTRAIT) {
	        	if(mCurPosition != position) {
	        		if(mCurPosition < position) mCoverFlow.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
	        		else mCoverFlow.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
	        	}

	        	mCurPosition = position;
        	} else {
        		if(mCurPosition != position) {
        			// Cleared so the simulated click below is not rejected by the animation guard
        			// in the click listener.
        			isAnimLandRun = false;
        			// The click listener does the scrolling, scaling and index update just as a
        			// tap would.
        			listViews.get(position).performClick();
            	}

	        	mCurPosition = position;
        	}
        }
    };

    private OnItemSelectedListener mCoverFlowItemListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if(mCurPosition != position) {
                // Assigned before moving the pager, so the onPageSelected it triggers sees equal
                // positions and does not step the cover flow a second time.
                mCurPosition = position;
                mPager.setCurrentItem(position, true);
            }

            mCurPosition = position;
            mCoverFlow.setCurrentCenterId(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
    
    /**
     * Centres the view in the scroll view, enlarges it and syncs the pager. The scroll target is
     * top minus half the scroll view's bottom plus half the view's height: with top 600, bottom
     * 800 and height 200, that is 600 - 400 + 100 = 300.
     */
    private void startAnimationLand(View view) {
 	   	// анимация прокрутки
         scrollView.smoothScrollTo(0, view.getTop() - scrollView.getBottom()/2 
         		+ view.getHeight()/2);

         //анимация масштабирования
         ScaleAnimation anim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
         		Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
         		0.5f);
         // Keeps the button at 1.2 scale after the animation ends, marking it as selected.
         anim.setFillAfter(true);
         anim.setDuration(500);
         view.startAnimation(anim);
         anim.setAnimationListener(new AnimationListener() {
 
				@Override
				public void onAnimationStart(Animation animation) {
					isAnimLandRun = true;
				}
 
				@Override
				public void onAnimationEnd(Animation animation) {
					isAnimLandRun = false;
				}
 
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
         });
         
         // Brings the pager to whatever index is current, as used after creation and restore.
         mPager.setCurrentItem(mCurPosition, true);
   }
    
    /**
     * Handles taps on landscape buttons; the tag set in getViewsCategories gives the tapped index.
     */
    private OnClickListener mItemListenerScroll = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int newPos = (Integer) v.getTag();

			// Same button or an animation still running: the tap does nothing, so scale states
			// cannot overlap.
			if (newPos != mCurPosition && !isAnimLandRun) {
		    	// анимация прокрутки
		        scrollView.smoothScrollTo(0, v.getTop() - scrollView.getBottom()/2 
		        		+ v.getHeight()/2);
	                  
	            //анимация масштабирования
	            ScaleAnimation anim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
	            		Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
	            		0.5f);
	            anim.setFillAfter(true);
	            anim.setDuration(500);
	            v.startAnimation(anim);
	            
	    		anim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						isAnimLandRun = true;
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						isAnimLandRun = false;
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
	    		});
	            	            
	            // "уменьшение" прошлой "увеличеной" кнопки в landscape
	            anim = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
	              		Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
	              		0.5f);
	              anim.setFillAfter(true);
	              anim.setDuration(500);

	            if(mCurPosition != -1) {
	            	listViews.get(mCurPosition).startAnimation(anim);
	            }

	            //анимация перелистывания
			    if(mCurPosition != newPos) {
			    	// Updated before setCurrentItem so the resulting onPageSelected sees no change
			    	// and does not click again.
			    	mCurPosition = newPos;
			        mPager.setCurrentItem(newPos, true);
			    }
			    
			    mCurPosition = newPos;
	        }
		}		
	};	

    /**
     * Builds one fixed-size, margined item per category, with its bitmap, title, index tag and the
     * shared click listener. mInflater must already be set, as onCreate does before calling this.
     */
    private ArrayList<View> getViewsCategories(ArrayList<Integer> categoriesImages,
                                               ArrayList<Integer> categoriesTitles) {
        Bitmap[] bitmaps = getBitmapButtons(categoriesImages);
        
        int widthCatButton = getResources().getDimensionPixelSize(R.dimen.btCatWidth);
        int heightCatButton = getResources().getDimensionPixelSize(R.dimen.btCatHeight);
        
 	    final ArrayList<View> listView = new ArrayList<View>(categoriesImages.size());

 	    int margin = getResources().getDimensionPixelSize(R.dimen.btCatMarginInLandScape);

        for (int i = 0; i< categoriesImages.size(); i++) {
            View item = mInflater.inflate(R.layout.coverflow_item, null);

            item.setClickable(true);
       	 
      	 	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(widthCatButton, heightCatButton);
            lp.setMargins(margin, margin, margin, margin);
        	item.setLayoutParams(lp);        	

            ImageView image = (ImageView) item.findViewById(R.id.imageFlow);
            image.setImageBitmap(bitmaps[i]);
            // Dithering is set on the drawable that setImageBitmap created for the decoded bitmap.
            image.getDrawable().setDither(true);
            
            TextView tv = (TextView) item.findViewById(R.id.textImageFlow);
            tv.setText(categoriesTitles.get(i));

        	item.setTag(i);
        	item.setOnClickListener(mItemListenerScroll);
                
            listView.add(item);
        }
        
        return listView;
    }	
    
    /**
     * Decodes every category image up front, with result index i matching resource index i.
     */
    private Bitmap[] getBitmapButtons(ArrayList<Integer> categoriesImages){
    	Bitmap[] bitmaps = new Bitmap[categoriesImages.size()];
        
        for (int i = 0; i< categoriesImages.size(); i++) {
        	bitmaps[i] = BitmapFactory.decodeResource(getResources(), categoriesImages.get(i));
        }
  
        return bitmaps;
    }  
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The "pos" key must match the one read in onRestoreInstanceState.
		outState.putInt("pos", mCurPosition);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate has built the widgets, so it only needs to reselect the restored
		// index in the current orientation.
		mCurPosition = savedInstanceState.getInt("pos");

	  	int orientation = getResources().getConfiguration().orientation;
	    	
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
        	setSelectedCategory();
        }
        
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Posted for the same reason as in onCreate: the view positions are known only after
            // layout.
            scrollView.post(new Runnable() {
                public void run() {
                	startAnimationLand(listViews.get(mCurPosition));
            	}
          	});   	   
        }
	}
	
	private void rateUs()
	{
		final int PERCENT_RATE_CMNT = 15;
		// nextInt(100) yields 0 to 99, and 15 of those values are below the limit, giving about a
		// 15% chance per creation.
		if(new Random().nextInt(100) < PERCENT_RATE_CMNT)
			showRateUsDialog();
	}
	
	
	private void showRateUsDialog() {
		final InfoDialog dlg = InfoDialog.newInstance(R.string.rateUsTitle, getString(R.string.rateUsMsg), R.string.rateNowButton, R.string.rateLaterButton);  
		dlg.setClickButtonOK(new Runnable() {
			public void run() {
				// Marking the app as rated stops rateUs from being called on later creations.
				Settings.instance().alreadyRateUs();
				launchWebActivity(TypeURL.GOOGLE_PLAY);
				dlg.dismiss();
			}
		});
		dlg.setClickButtonNO(new Runnable() {
				public void run() {
				dlg.dismiss();
			}
		});
		// Skips showing when a dialog with this tag already exists, so repeated calls do not stack
		// dialogs.
		if (getSupportFragmentManager().findFragmentByTag("dialogRateUs") == null) {
			dlg.show(getSupportFragmentManager(),"dialogRateUs");
		}
	}
}
