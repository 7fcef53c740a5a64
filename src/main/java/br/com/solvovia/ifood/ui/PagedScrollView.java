/*
 * Shows menu categories as a horizontal pager, one page per display width. Each page has a
 * remotely loaded image above a bar with the name between left and right arrows. setFeatureItems
 * builds the pages and keys each page's image and arrows to its index in a map that the click
 * handlers read back. Tapping an image opens that category's item list through the fragment given
 * to setFragment, and the arrows jump one page. When a scroll slows to a few pixels per step, a
 * timer waits for the finger to lift, then smoothly scrolls the nearest page into full view.
 */
package br.com.solvovia.ifood.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import br.com.solvovia.ifood.CategoryPagedFragment;
import br.com.solvovia.ifood.ItemListFragment;
import br.com.solvovia.ifood.R;
import com.miretec.webservice.util.AsciiUtils;

import com.miretec.webservice.model.restaurant.CategoryMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A simple scrollview which can display a series of images, one page per
 * screen width. When the user lifts their finger, it will scroll to ensure the
 * active page is fully shown.
 */
public class PagedScrollView extends HorizontalScrollView
{
	/* Constants */
    private static final String URL_CATEGORIA_IMAGEM = "http://images.example/imagens/ce/categorias/$1/v2/categoria_$2.png";
	
	/* Navigation items */
	private List<CategoryMenu> mCategories = null;
	/**
	 * Index of the page nearest the scroll center. The snap scrolls to it, and setFeatureItems may
	 * preset it from its page argument.
	 */
	private int mActiveFeature = 0;
	
    /**
     * Replaced on every checkAgain call, since a cancelled Timer cannot schedule again.
     */
    Timer timer = new Timer();
    
    /**
     * Copy of the last touch event, written on the UI thread and read on the timer thread, hence
     * volatile.
     */
    volatile MotionEvent event;
    
    private CategoryPagedFragment fragment;
    
    /**
     * The name is lowercased in the default locale and spaces become underscores, so "Pizza Doce"
     * becomes "pizza_doce". Then AsciiUtils.convertNonAscii runs and any non-ASCII character still
     * left is dropped. The placeholders are swapped by literal text replacement, not regex, so "$"
     * needs no escaping.
     */
    private String getURL(String companyGroup, String nome){
    	String url_Return;
    	
    	nome = nome.toLowerCase(Locale.getDefault());
    	nome = nome.replaceAll(" ", "_");
    	nome = AsciiUtils.convertNonAscii(nome);
    	nome = nome.replaceAll("[^\\p{ASCII}]", "");
    	
    	//$1 = Grupo da Empresa
    	url_Return = URL_CATEGORIA_IMAGEM.replace("$1", companyGroup); 
    	
    	//$2 = Nome da Categoria
    	url_Return = url_Return.replace("$2", nome);
    	
    	return url_Return;
    }
    
	public PagedScrollView(Context context) {
		super(context);
	}
	
	public PagedScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PagedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Pages are built inside one wrapper because a HorizontalScrollView accepts a single direct
	 * child, so a second call would be rejected. Page width is the display width in pixels, not
	 * this view's width. The page argument only presets the active index and does not scroll.
	 */
	public void setFeatureItems(String companyGroup, List<CategoryMenu> items, Integer page) {
		mCategories = items;
		LinearLayout internalWrapper = new LinearLayout(getContext());
		internalWrapper.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
		addView(internalWrapper);

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	    DisplayMetrics metrics = new DisplayMetrics();
	    wm.getDefaultDisplay().getMetrics(metrics);
	    
		for(int i = 0; i < items.size(); i++) {
			
			final CategoryMenu categoria = items.get(i);
            LinearLayout pageLayout = new LinearLayout(getContext());
            
            LayoutParams params = new LayoutParams(metrics.widthPixels, LayoutParams.FILL_PARENT);

            pageLayout.setLayoutParams(params);
            pageLayout.setOrientation(LinearLayout.VERTICAL);
            //ICONE DA CATEGORIA
            ImageView mImageViewCategory = new ImageView(getContext());
            mImageViewCategory.setScaleType(ImageView.ScaleType.FIT_XY);
            // Zero height with weight 1 lets the image take whatever vertical space the arrow bar
            // leaves.
            TableLayout.LayoutParams mImageViewCategoryLayoutParams = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1.0f);
            mImageViewCategory.setLayoutParams(mImageViewCategoryLayoutParams);
            
            //configure a imagem para apontar ao servidor
            ImageLoader.getInstance().displayImage(getURL(companyGroup, categoria.getName()), mImageViewCategory);
            
            // The image and both arrows share index i, which the click handlers read back through
            // getPosition.
            setPosition(i, mImageViewCategory);
            mImageViewCategory.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CategoryMenu c = mCategories.get(getPosition(v));
					Bundle args = new Bundle();
					args.putSerializable("CATEGORY", c);
					
					fragment.startFragment(fragment, ItemListFragment.class, args);
				}
			});
            
            LinearLayout arrowBar = new LinearLayout(getContext());
            android.widget.LinearLayout.LayoutParams arrowBarParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 50);
            arrowBarParams.setMargins(20, 30, 20, 30);
            arrowBar.setLayoutParams(arrowBarParams);
            arrowBar.setOrientation(LinearLayout.HORIZONTAL);
            
            //SETA ESQUERDA
            ImageButton mImageButtonArrowLeft = new ImageButton(getContext());
            FrameLayout.LayoutParams mImageButtonArrowLeftLayoutParams = new FrameLayout.LayoutParams(50, 40);
            mImageButtonArrowLeft.setLayoutParams(mImageButtonArrowLeftLayoutParams);
            mImageButtonArrowLeft.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mImageButtonArrowLeft.setImageResource(R.drawable.arrow_left);
            mImageButtonArrowLeft.setScaleType(ImageView.ScaleType.CENTER);
            mImageButtonArrowLeft.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
				    DisplayMetrics metrics = new DisplayMetrics();
				    wm.getDefaultDisplay().getMetrics(metrics);
				    
					// Jumps without animation to the previous page's left edge; from page 2 on a
					// 720-pixel display it scrolls to 720.
					scrollTo((getPosition(v)-1) * metrics.widthPixels, 0);
				}
			});
            
            // INVISIBLE rather than GONE keeps the arrow's space, so the title stays centered when
            // there is no previous page.
            if(i == 0){
            	mImageButtonArrowLeft.setVisibility(View.INVISIBLE);
            }
            
            setPosition(i, mImageButtonArrowLeft);
            
            
            //TITULO DA CATEGORIA
            TextView mTextViewCategory = new TextView(getContext());
            // Zero width with weight 1 gives the title all the bar width between the two 50-pixel
            // arrows.
            TableLayout.LayoutParams mTextViewCategoryLayoutParams = new TableLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
            mTextViewCategory.setLayoutParams(mTextViewCategoryLayoutParams);
            mTextViewCategory.setGravity(Gravity.CENTER_HORIZONTAL);
            mTextViewCategory.setText(categoria.getName());
            
            //SETA DIREITA
            ImageButton mImageButtonArrowRight = new ImageButton(getContext());
            FrameLayout.LayoutParams mImageButtonArrowRightLayoutParams = new FrameLayout.LayoutParams(50, 40);
            mImageButtonArrowRight.setLayoutParams(mImageButtonArrowRightLayoutParams);
            mImageButtonArrowRight.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mImageButtonArrowRight.setImageResource(R.drawable.arrow_right);
            mImageButtonArrowRight.setScaleType(ImageView.ScaleType.CENTER);
            mImageButtonArrowRight.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
				    DisplayMetrics metrics = new DisplayMetrics();
				    wm.getDefaultDisplay().getMetrics(metrics);
				    
					scrollTo((getPosition(v)+1) * metrics.widthPixels, 0);
				}
			});
            
            if(i == (items.size()-1)){
            	mImageButtonArrowRight.setVisibility(View.INVISIBLE);
            }
            
            setPosition(i, mImageButtonArrowRight);
                       
            arrowBar.addView(mImageButtonArrowLeft);
            arrowBar.addView(mTextViewCategory);
            arrowBar.addView(mImageButtonArrowRight);
            
            pageLayout.addView(mImageViewCategory);
            pageLayout.addView(arrowBar);
            
            //adicione uma visualização ao scrollview
            internalWrapper.addView(pageLayout);
        }  
		
		if(page != null)
			mActiveFeature = page;
	}
	
	/**
	 * Created lazily on the first setPosition call.
	 */
	private Map<View, Integer> position;
	
	public void setPosition(int i, View v){
		if(position == null)
			position = new HashMap<View, Integer>();	
		
		position.put(v, i);
	}
	
	public Integer getPosition(View v){		
		// Returns 0 while nothing has been registered.
		return position == null ? 0 : position.get(v);
	}
	
	public Map<View, Integer> getPositions(){
		return position;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		int scrollX = PagedScrollView.this.getScrollX();
		int featureWidth = this.getMeasuredWidth();
		
		// Rounds to the nearest page: with a 720-pixel width, scrollX 1000 gives (1000+360)/720 =
		// 1, and 1100 gives 2.
		mActiveFeature = ((scrollX + (featureWidth/2))/featureWidth);
		
		
		// A move of 1 to 5 pixels between callbacks marks a slowing fling or slow drag and
		// schedules the snap; a zero move does nothing.
		int scrollDiff = Math.abs(oldl - l);
		
		if(scrollDiff > 0 && scrollDiff <= 5){
			checkAgain();
		}
	}
    
    // Waits until the finger is lifted, then snaps to the active page
    private void checkAgain(){
    	// Cancelling the earlier timer drops its pending check, so only the latest one runs;
    	// errors from cancelling are ignored.
    	try{
	        timer.cancel();
	        timer.purge();
    	}catch(Exception e){
    	}
        
        timer = new Timer();
        // Checks every 200 ms, rescheduling itself until the last touch event is ACTION_UP or
        // ACTION_CANCEL, or there was no touch at all (a scroll by keys).
        timer.schedule(new TimerTask() {

             @Override
             public void run() {
            	 // Views may only be changed on the UI thread, so the scroll is posted there,
            	 // which needs the context to be an Activity.
            	 if(event == null || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
	              	((Activity) getContext()).runOnUiThread(new Runnable() {

	                 @Override
	                 public void run() {
	            		// Page index 2 on a 720-pixel view gives an offset of 1440.
	            		int scrollTo = (mActiveFeature) * PagedScrollView.this.getMeasuredWidth();
	            		
	            		smoothScrollTo(scrollTo, 0);
	            		
	                 }
	              });
            	 }else{
            		 // Still touching, so another check runs 200 ms later on a fresh timer.
            		 checkAgain();
            	 }
              
             }
        }, 200);
    }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A copy is stored before super so the timer sees every event, including ACTION_UP, and
		// not one the framework has recycled.
		event = MotionEvent.obtain(ev);
		return super.onTouchEvent(ev);
	}

	public void setFragment(CategoryPagedFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Reports the page index last computed from scrolling or preset by setFeatureItems.
	 */
	public int getmActiveFeature() {
		return mActiveFeature;
	}

}
