/*
 * Fills one page of a category grid with up to eight category slots, each an image, a label and a
 * button. onCreate reads the zero-based page number from the fragment arguments. onCreateView,
 * which the fragment lifecycle runs after it, inflates the layout, binds the eight slot views and
 * fills slot k from the shared CategoryRepository list at position page times eight plus k. Images
 * load through Picasso, and tapping a filled slot's button starts CategoryActivity for that slot's
 * category.
 */
package app.banner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.broadcast.AppHolder;
import model.Category;
import store.CategoryRepository;

import co.ralmevan.auassistant.R;
import com.ralmevan.geclassifiedkit.ui.CategoryActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class CategoryPageFragment extends ErrorDialogFragment {
    /**
     * Zero-based page number. It stays 0 when no arguments are set, and Bundle.getInt also yields
     * 0 when the key is absent, so such a page shows the first eight categories.
     */
    public int categoryPageIndex;

    /**
     * Slot views, three per slot, are assigned in onCreateView and are null before it runs; slot k
     * (the first is 0) shows the category at categoryPageIndex * 8 + k.
     */
    public Button firstButton;
    public ImageView firstImageView;
    public TextView firstTextView;

    public Button secondButton;
    public ImageView secondImageView;
    public TextView secondTextView;

    public Button thirdButton;
    public ImageView thirdImageView;
    public TextView thirdTextView;

    public Button fourthButton;
    public ImageView fourthImageView;
    public TextView fourthTextView;

    public Button fifthButton;
    public ImageView fifthImageView;
    public TextView fifthTextView;

    public Button sixthButton;
    public ImageView sixthImageView;
    public TextView sixthTextView;

    public Button seventhButton;
    public ImageView seventhImageView;
    public TextView seventhTextView;

    public Button eighthButton;
    public ImageView eighthImageView;
    public TextView eighthTextView;

    /**
     * Only defers to the superclass; it adds no attach-time work.
     */
    @Override
    public void onAttach(Context activity){
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The index must be read here, before onCreateView, because the slot positions below are
        // derived from it.
        Bundle bundle = getArguments();
        if(bundle != null){
            this.categoryPageIndex = bundle.getInt("co.golisting.listing.category_page_index");
        }

    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflated with attachToRoot false, since the fragment system adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_category_page, container, false);

        this.firstButton = (Button) view.findViewById(R.id.first_button);
        this.firstImageView = (ImageView) view.findViewById(R.id.first_image_view);
        this.firstTextView = (TextView) view.findViewById(R.id.first_text_view);

        this.secondButton = (Button) view.findViewById(R.id.second_button);
        this.secondImageView = (ImageView) view.findViewById(R.id.second_image_view);
        this.secondTextView = (TextView) view.findViewById(R.id.second_text_view);

        this.thirdButton = (Button) view.findViewById(R.id.third_button);
        this.thirdImageView = (ImageView) view.findViewById(R.id.third_image_view);
        this.thirdTextView = (TextView) view.findViewById(R.id.third_text_view);

        this.fourthButton = (Button) view.findViewById(R.id.fourth_button);
        this.fourthImageView = (ImageView) view.findViewById(R.id.fourth_image_view);
        this.fourthTextView = (TextView) view.findViewById(R.id.fourth_text_view);

        this.fifthButton = (Button) view.findViewById(R.id.fifth_button);
        this.fifthImageView = (ImageView) view.findViewById(R.id.fifth_image_view);
        this.fifthTextView = (TextView) view.findViewById(R.id.fifth_text_view);

        this.sixthButton = (Button) view.findViewById(R.id.sixth_button);
        this.sixthImageView = (ImageView) view.findViewById(R.id.sixth_image_view);
        this.sixthTextView = (TextView) view.findViewById(R.id.sixth_text_view);

        this.seventhButton = (Button) view.findViewById(R.id.seventh_button);
        this.seventhImageView = (ImageView) view.findViewById(R.id.seventh_image_view);
        this.seventhTextView = (TextView) view.findViewById(R.id.seventh_text_view);

        this.eighthButton = (Button) view.findViewById(R.id.eighth_button);
        this.eighthImageView = (ImageView) view.findViewById(R.id.eighth_image_view);
        this.eighthTextView = (TextView) view.findViewById(R.id.eighth_text_view);

        // With no category list loaded yet, every slot keeps its layout defaults and its button
        // gets no click listener.
        if(CategoryRepository.getInstance().categories != null){
            // The category count bounds every slot below: a slot whose position is not below it is
            // left untouched, so the last page may be partly empty.
            int maxCategoryCount = CategoryRepository.getInstance().categories.size();
            // Each page shows up to eight categories
            int firstIndex = this.categoryPageIndex * 8;
            // For example page 2 starts at position 16; with 19 categories only positions 16, 17
            // and 18 are filled, and the other five slots stay blank.
            if(firstIndex < maxCategoryCount){
                // Declared final so the anonymous click listener can capture it; each slot's
                // listener thus opens the category fetched for that slot.
                final Category category = CategoryRepository.getInstance().categories.get(firstIndex);
                String imageUrl = category.getImageUrl();
                // TextUtils.isEmpty is true for both null and an empty string, in which case no
                // request is made and the image view keeps whatever drawable the layout gave it.
                if(!TextUtils.isEmpty(imageUrl)){
                    RequestCreator request = Picasso.get().load(imageUrl);
                    // Tagging every request with the application object groups them under one
                    // Picasso tag, which Picasso can use to pause, resume or cancel them together.
                    request.tag(AppHolder.getInstance().application);
                    // A null callback means nothing is notified when the load succeeds or fails.
                    request.into(firstImageView, null);
                }
                firstTextView.setText(category.getName());
                firstButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getContext() is read when the button is tapped, not when the listener is
                        // set.
                        Intent intent = CategoryActivity.createIntent(getContext(), category);
                        startActivity(intent);
                    }
                });
            }

            // Slots two to eight repeat the first slot's steps at offsets 1 to 7 from firstIndex.
            // With page 0 and three categories, positions 0, 1 and 2 fill slots one to three, and
            // fourthIndex 3 fails the bound.
            int secondIndex = firstIndex + 1;
            if(secondIndex < maxCategoryCount){
                final Category category = CategoryRepository.getInstance().categories.get(secondIndex);
                String imageUrl = category.getImageUrl();
                if(!TextUtils.isEmpty(imageUrl)){
                    RequestCreator request = Picasso.get().load(imageUrl);
                    request.tag(AppHolder.getInstance().application);
                    request.into(secondImageView, null);
                }
                secondTextView.setText(category.getName());
                secondButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = CategoryActivity.createIntent(getContext(), category);
                        startActivity(intent);
                    }
                });
            }

            // Position firstIndex + 2; on page 1 this is category 10, shown only when at least 11
            // categories exist.
            int thirdIndex = firstIndex + 2;
            if(thirdIndex < maxCategoryCount){
                final Category category = CategoryRepository.getInstance().categories.get(thirdIndex);
                String imageUrl = category.getImageUrl();
                if(!TextUtils.isEmpty(imageUrl)){
                    RequestCreator request = Picasso.get().load(imageUrl);
                    request.tag(AppHolder.getInstance().application);
                    request.into(thirdImageView, null);
                }
                thirdTextView.setText(category.getName());
                thirdButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = CategoryActivity.createIntent(getContext(), category);
                        startActivity(intent);
                    }
                });
            }

            // Position firstIndex + 3; on page 1 with exactly 11 categories this index is 11,
            // equal to the count, so the fourth through eighth slots stay blank.
            int fourthIndex = firstIndex + 3;
            if(fourthIndex < maxCategoryCount){
                final Category category = CategoryRepository.getInstance().categories.get(fourthIndex);
                String imageUrl = category.getImageUrl();
                if(!TextUtils.isEmpty(imageUrl)){
                    RequestCreator request = Picasso.get().load(imageUrl);
                    request.tag(AppHolder.getInstance().application);
                    request.into(fourthImageView, null);
                }
                fourthTextView.setText(category.getName());
                fourthButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = CategoryActivity.createIntent(getContext(), category);
                        startActivity(intent);
                    }
                });
            }

            // Position firstIndex + 4. The image is loaded only for a non-empty URL, while the
            // name and click listener are set whenever the position is in range.
            int fifthIndex = firstIndex + 4;
            if(fifthIndex < maxCategoryCount){
                final Category category = CategoryRepository.getInstance().categories.get(fifthIndex);
                String imageUrl = category.getImageUrl();
                if(!TextUtils.isEmpty(imageUrl)){
                    RequestCreator request = Picasso.get().load(imageUrl);
                    request.tag(AppHolder.getInstance().application);
                    request.into(fifthImageView, null);
                }
                fifthTextView.setText(category.getName());
                fifthButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = CategoryActivity.createIntent(getContext(), category);
                        startActivity(intent);
                    }
                });
            }

            // Position firstIndex + 5. Each slot reads the list through
            // CategoryRepository.getInstance() again, so all eight use the list as it stands while
            // this method runs.
            int sixthIndex = firstIndex + 5;
            if(sixthIndex < maxCategoryCount){
                final Category category = CategoryRepository.getInstance().categories.get(sixthIndex);
                String imageUrl = category.getImageUrl();
                if(!TextUtils.isEmpty(imageUrl)){
                    RequestCreator request = Picasso.get().load(imageUrl);
                    request.tag(AppHolder.getInstance().application);
                    request.into(sixthImageView, null);
                }
                sixthTextView.setText(category.getName());
                sixthButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = CategoryActivity.createIntent(getContext(), category);
                        startActivity(intent);
                    }
                });
            }

            // Position firstIndex + 6; page 0 needs at least seven categories to fill this slot.
            int seventhIndex = firstIndex + 6;
            if(seventhIndex < maxCategoryCount){
                final Category category = CategoryRepository.getInstance().categories.get(seventhIndex);
                String imageUrl = category.getImageUrl();
                if(!TextUtils.isEmpty(imageUrl)){
                    RequestCreator request = Picasso.get().load(imageUrl);
                    request.tag(AppHolder.getInstance().application);
                    request.into(seventhImageView, null);
                }
                seventhTextView.setText(category.getName());
                seventhButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = CategoryActivity.createIntent(getContext(), category);
                        startActivity(intent);
                    }
                });
            }

            // Position firstIndex + 7, the last on the page; the next page's first slot starts at
            // firstIndex + 8.
            int eighthIndex = firstIndex + 7;
            if(eighthIndex < maxCategoryCount){
                final Category category = CategoryRepository.getInstance().categories.get(eighthIndex);
                String imageUrl = category.getImageUrl();
                if(!TextUtils.isEmpty(imageUrl)){
                    RequestCreator request = Picasso.get().load(imageUrl);
                    request.tag(AppHolder.getInstance().application);
                    request.into(eighthImageView, null);
                }
                eighthTextView.setText(category.getName());
                eighthButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = CategoryActivity.createIntent(getContext(), category);
                        startActivity(intent);
                    }
                });
            }
        }

        // The view is returned even when no slot was filled, so an out-of-range page shows an
        // empty grid rather than failing.
        return view;
    }
}
