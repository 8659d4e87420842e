/*
 * Runs the bottom controls of a photo editor screen and adds tattoo images onto a photo.
 * onCreateView builds the image categories from drawable resources found by name. createCategories
 * turns them into a row of icons, and clicking an unlocked icon fills a second row with thumbnails
 * whose clicks add the full-size image to the ImageOverlay. The public methods startEditor,
 * showNext, showEditor and showEnd switch which panels are visible. The flip, delete and
 * transparency controls act on the overlay, and checkTransparent and checkButtons keep the seek
 * bar and editor panel in step with it.
 */
package com.nornelio.tattoophotoeditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.util.ArrayList;

public class PhotoEditorFragment extends Fragment {
	/**
	 * Set in onCreateView; createCategories and showEnd search it, so onCreateView must run before
	 * either of them.
	 */
	private View rootView = null;

	private ImageView btnFlip, btnDelete, btnTransparent, btnGallery, btnShare, btnSave, btnAccept, btnClose;
	private PercentRelativeLayout btnNext, btmPhoto;
	private RelativeLayout btmIcons, btmEditor, btmShare;
	private ImageView btmBg;
	private HorizontalScrollView btmCategories;
	/**
	 * Holds the added images; flip, delete, transparency and thumbnail clicks all act on it.
	 */
	private ImageOverlay imageEditor;
	private ImageView imagePhoto;
	private SeekBar seekTransparent;

	/**
	 * onCreateView appends one entry per category, in the order flowers, hieroglyphs, animals,
	 * other; indexes 1 and 3 are the ones that can be locked.
	 */
	private ArrayList<CategoryImage> categories = new ArrayList<CategoryImage>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_photo_editor, container, false);
		imageEditor = (ImageOverlay) rootView.findViewById(R.id.img_overlay);
		imagePhoto = (ImageView) rootView.findViewById(R.id.img_photo);
		btnFlip = (ImageView) rootView.findViewById(R.id.btn_flip);
		btnDelete = (ImageView) rootView.findViewById(R.id.btn_delete);
		btnTransparent = (ImageView) rootView.findViewById(R.id.btn_transparent);
		btnGallery = (ImageView) rootView.findViewById(R.id.btn_gallery);
		btnNext = (PercentRelativeLayout) rootView.findViewById(R.id.btn_next);
		btnShare = (ImageView) rootView.findViewById(R.id.btn_share);
		btnSave = (ImageView) rootView.findViewById(R.id.btn_save);
		btnAccept = (ImageView) rootView.findViewById(R.id.btn_accept);
		btnClose = (ImageView) rootView.findViewById(R.id.btn_icons_close);
		btmPhoto = (PercentRelativeLayout) rootView.findViewById(R.id.btm_photo);
		btmIcons = (RelativeLayout) rootView.findViewById(R.id.btm_icons);
		btmEditor = (RelativeLayout) rootView.findViewById(R.id.btm_editor);
		btmShare = (RelativeLayout) rootView.findViewById(R.id.btm_share);
		btmCategories = (HorizontalScrollView) rootView.findViewById(R.id.btm_categories);
		btmBg = (ImageView) rootView.findViewById(R.id.btm_bg);

		btnFlip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				imageEditor.flipImage();
			}
		});
		btnTransparent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				checkTransparent(false);
			}
		});
		// After removal the editor panel is hidden if no images remain, and the seek bar is
		// closed.
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				imageEditor.removeImage();
				checkButtons();
				checkTransparent(true);
			}
		});
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showEditor();
			}
		});

		seekTransparent = (SeekBar) rootView.findViewById(R.id.seek_transparent);
		seekTransparent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Transparency value is offset by 50 from the seek bar progress
				progress += 50;
				// For example, a progress of 30 sends a transparency of 80.
				imageEditor.setTransparent(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// Each pass maps i to a name prefix and looks up nine images by name, e.g. i = 3, j = 2
		// gives "animals_2" and "animals_2_small"; getIdentifier returns 0 when no such drawable
		// exists.
		for (int i = 1; i <= 4; i++) {
			ArrayList<Integer> images = new ArrayList<Integer>();
			ArrayList<Integer> imagesSmall = new ArrayList<Integer>();
			ArrayList<String> imagesTag = new ArrayList<String>();
			String id = "";

			switch (i) {
				case 1:
					id = "flowers";
					break;
				case 2:
					id = "hieroglyphs";
					break;
				case 3:
					id = "animals";
					break;
				case 4:
					id = "other";
					break;
			}

			for (int j = 1; j <= 9; j++) {
				imagesSmall.add(getActivity().getResources().getIdentifier(id + "_" + j + "_small", "drawable", getActivity().getPackageName()));
				images.add(getActivity().getResources().getIdentifier(id + "_" + j, "drawable", getActivity().getPackageName()));
				// Every image gets the tag "all", which is later passed to addImage.
				imagesTag.add("all");
			}

			// Resource names follow the same prefix, e.g. "icon_flowers" and
			// "icon_flowers_active".
			int identifier = getActivity().getResources().getIdentifier("icon_" + id, "drawable", getActivity().getPackageName());
			int identifierOn = getActivity().getResources().getIdentifier("icon_" + id + "_active", "drawable", getActivity().getPackageName());

			categories.add(new CategoryImage(identifier, identifierOn, imagesSmall, images, imagesTag));
		}

		return rootView;
	}

	/**
	 * Clears and rebuilds the category row on each call, so every call replaces the catIcon view
	 * of each category.
	 */
	public void createCategories() {
		LinearLayout cats = (LinearLayout) rootView.findViewById(R.id.btm_categories_icons);
		cats.removeAllViews();
		final LinearLayout images = (LinearLayout) rootView.findViewById(R.id.btm_icons_inner);

		for (int i = 0; i < categories.size(); i++) {
			final ImageView cat = new ImageView(getActivity());

			// Decoded with a target of half the display size, then shown in a 70dp square.
			Bitmap bm = ((MainActivity) getActivity()).sFun.decodeSampledBitmapFromResource(getResources(), categories.get(i).icon, ((MainActivity) getActivity()).displayW / 2, ((MainActivity) getActivity()).displayH / 2);

			cat.setImageBitmap(bm);

			// 70dp becomes pixels by screen density, while the margins of 15 are raw pixels.
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getActivity().getResources().getDisplayMetrics());
			final LinearLayout.LayoutParams catLp = new LinearLayout.LayoutParams(size, size);
			catLp.setMargins(15, 15, 15, 15);

			// Categories 2 and 4 stay locked until their variable is set
			if (i == 1 && ((MainActivity) getActivity()).sFun.getVar("category2").equals("") ||
					i == 3 && ((MainActivity) getActivity()).sFun.getVar("category4").equals("")) {

				// A locked icon is wrapped with a lock badge 40% of its size at the right edge;
				// e.g. 70dp at density 2 is 140px, giving a 56px badge.
				RelativeLayout lockRl = new RelativeLayout(getActivity());
				lockRl.setLayoutParams(catLp);

				ImageView lockImg = new ImageView(getActivity());

				RelativeLayout.LayoutParams lockLp = new RelativeLayout.LayoutParams((int) (size * 0.4f), (int) (size * 0.4f));
				lockLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

				lockImg.setLayoutParams(lockLp);
				lockImg.setImageResource(categories.get(i).lockIcon);

				lockRl.addView(cat);
				lockRl.addView(lockImg);

				cats.addView(lockRl);
			} else {
				cat.setLayoutParams(catLp);
				cats.addView(cat);
			}
			// Stores the icon itself, not the lock wrapper, because the click handler compares
			// catIcon with the clicked view.
			categories.get(i).catIcon = cat;

			// Copied into a final local so the anonymous listener can capture it.
			final int finalI = i;
			cat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The lock is checked again at click time, so it follows the current variable
					// values rather than the state when the row was built. A locked click shows
					// the popup and records the 1-based category number, e.g. index 3 becomes 4.
					if (finalI == 1 && ((MainActivity) getActivity()).sFun.getVar("category2").equals("") ||
							finalI == 3 && ((MainActivity) getActivity()).sFun.getVar("category4").equals("")) {
						getActivity().findViewById(R.id.popup).setVisibility(View.VISIBLE);
						MainActivity.GetInstance().currentCategory = finalI + 1;
					} else {
						// An unlocked click closes the seek bar, shows the thumbnail panel and
						// hides the editor panel.
						checkTransparent(true);
						btmIcons.setVisibility(View.VISIBLE);
						btmEditor.setVisibility(View.INVISIBLE);

						// Finds the clicked category by matching its icon view; every other
						// category's icon is reset to its normal drawable.
						for (int i = 0; i < categories.size(); i++) {
							if (categories.get(i).catIcon.equals(view)) {
								// Cleared first so the row holds only the clicked category's
								// thumbnails.
								images.removeAllViews();

								for (int j = 0; j < categories.get(i).imagesSmall.size(); j++) {
									ImageView img = new ImageView(getActivity());

									Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(), categories.get(i).imagesSmall.get(j));

									img.setImageBitmap(bm);

									img.setBackgroundResource(R.drawable.tattoo_back);

									int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getActivity().getResources().getDisplayMetrics());
									final LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(size, size);
									imgLp.setMargins(15, 15, 15, 15);

									img.setLayoutParams(imgLp);
									images.addView(img);

									// Fixed copies of the loop indexes for the thumbnail listener.
									final int finalI1 = i;
									final int finalJ = j;
									img.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											// The full-size image is decoded only when its
											// thumbnail is clicked, then added with the display
											// size and its tag.
											Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(), categories.get(finalI1).imagesBig.get(finalJ));
											String tag = categories.get(finalI1).imagesTag.get(finalJ);
											imageEditor.addImage(bm, MainActivity.GetInstance().displayW, MainActivity.GetInstance().displayH, tag);
										}
									});
								}
							} else {
								categories.get(i).catIcon.setImageResource(categories.get(i).icon);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Clears the photo and overlay, hides every panel and leaves only the photo panel showing.
	 */
	public void startEditor() {
		imagePhoto.setImageBitmap(null);
		imageEditor.reset();
		resetViews();
		btmPhoto.setVisibility(View.VISIBLE);
	}

	/**
	 * With hide true the seek bar closes and the inactive icon is restored; with false the bar
	 * toggles, opening in place of the thumbnail panel or closing if already open.
	 */
	private void checkTransparent(boolean hide) {
		if (hide) {
			seekTransparent.setVisibility(View.INVISIBLE);
			btnTransparent.setImageResource(R.drawable.icon_opacity);
		} else {
			// Progress is set before showing so the bar opens at the selected image's value, less
			// the offset of 50 that onProgressChanged adds back.
			seekTransparent.setProgress(imageEditor.getTransparent() - 50);
			if (seekTransparent.getVisibility() == View.VISIBLE) {
				checkTransparent(true);
			} else {
				btmIcons.setVisibility(View.INVISIBLE);
				seekTransparent.setVisibility(View.VISIBLE);
				btnTransparent.setImageResource(R.drawable.icon_opacity_active);
			}
		}
	}

	/**
	 * The editor panel is shown exactly when the overlay holds at least one image.
	 */
	private void checkButtons() {
		if (imageEditor.overlayImages.size() > 0) {
			btmEditor.setVisibility(View.VISIBLE);
		} else {
			btmEditor.setVisibility(View.INVISIBLE);
		}
	}


	public void setImage(Bitmap b) {
		imagePhoto.setImageBitmap(b);
	}

	/**
	 * btnNext uses GONE, not INVISIBLE, so it takes no layout space; showNext is the only method
	 * here that shows it again.
	 */
	public void resetViews() {
		btmPhoto.setVisibility(View.INVISIBLE);
		btmIcons.setVisibility(View.INVISIBLE);
		btmEditor.setVisibility(View.INVISIBLE);
		btmShare.setVisibility(View.INVISIBLE);
		btmCategories.setVisibility(View.INVISIBLE);
		btnAccept.setVisibility(View.INVISIBLE);
		btnNext.setVisibility(View.GONE);
		btmBg.setVisibility(View.INVISIBLE);
		checkTransparent(true);
	}

	/**
	 * Shows the category row and the accept button, rebuilds the categories, resets every icon to
	 * its normal drawable, then shows the editor panel only if images exist.
	 */
	public void showEditor() {
		btmPhoto.setVisibility(View.INVISIBLE);
		btmIcons.setVisibility(View.INVISIBLE);
		btmEditor.setVisibility(View.INVISIBLE);
		btmShare.setVisibility(View.INVISIBLE);
		btmCategories.setVisibility(View.VISIBLE);
		btnAccept.setVisibility(View.VISIBLE);
		btmBg.setVisibility(View.VISIBLE);

		createCategories();
		for (int i = 0; i < categories.size(); i++) {
			categories.get(i).catIcon.setImageResource(categories.get(i).icon);
		}
		checkButtons();
	}

	/**
	 * Switches to the share panel, sets the overlay inactive, then copies the share layout's
	 * drawing cache into a Bitmap. The cache is enabled just for the capture and disabled again
	 * before the Bitmap is returned.
	 */
	public Bitmap showEnd() {
		resetViews();
		btmShare.setVisibility(View.VISIBLE);
		btnAccept.setVisibility(View.INVISIBLE);
		btmBg.setVisibility(View.VISIBLE);
		imageEditor.setActive(false);
		rootView.findViewById(R.id.share_layout).setDrawingCacheEnabled(true);
		Bitmap bitmap_share = Bitmap.createBitmap(rootView.findViewById(R.id.share_layout).getDrawingCache());

		rootView.findViewById(R.id.share_layout).setDrawingCacheEnabled(false);
		return bitmap_share;
	}

	public void showNext() {
		btnNext.setVisibility(View.VISIBLE);
	}

	/**
	 * Holds one category's icon resources, lock badge and three parallel lists, where index j of
	 * imagesSmall, imagesBig and imagesTag describe the same image.
	 */
	public class CategoryImage {

		/**
		 * Stays null until createCategories assigns the view built for this category.
		 */
		public ImageView catIcon = null;
		public int icon, iconActive;
		public int lockIcon = R.drawable.lock;
		public ArrayList<Integer> imagesSmall = new ArrayList<Integer>();
		public ArrayList<Integer> imagesBig = new ArrayList<Integer>();
		public ArrayList<String> imagesTag = new ArrayList<String>();

		public CategoryImage(int icon, int iconActive, ArrayList<Integer> imagesSmall, ArrayList<Integer> imagesBig, ArrayList<String> imagesTag) {
			this.icon = icon;
			this.iconActive = iconActive;
			this.imagesSmall = imagesSmall;
			this.imagesBig = imagesBig;
			this.imagesTag = imagesTag;
		}

	}
}
