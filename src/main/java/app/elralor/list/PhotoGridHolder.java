/*
 * Shows one horizontal row of nine cells: an add button first, then eight photo slots filled from
 * the photos list. The holder owns the list and the listener, and the inner adapter reads both on
 * every bind. Click handlers pass add, open and remove actions to the listener with a zero-based
 * photo index. A slot shows the photo's in-memory bitmap when it has one, otherwise loads its
 * image URL, and slots past the end of the list show a placeholder.
 */
package app.elralor.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

import app.broadcast.AppHolder;
import app.model.ListingImage;
import com.squareup.picasso.RequestCreator;
import app.image.ImageLoader;
import photo.PhotoItem;

import java.util.List;

public class PhotoGridHolder extends RecyclerView.ViewHolder {
    public interface PhotoActionListener {
        void onAddPhoto();
        void onPhotoClick(int index);
        void onPhotoRemove(int index);
    }

    public Context context;
    public RecyclerView recyclerView;

    /**
     * Must be set before any photo cell binds, because onBindViewHolder reads its size without a
     * null check. Entry 0 here appears in cell 1.
     */
    public List<PhotoItem> photos;
    public PhotoActionListener listener;

    public PhotoGridHolder(LayoutInflater inflater, ViewGroup parent, Context context) {
        super(inflater.inflate(R.layout.elralor_list_item_photo, parent, false));
        this.context = context;
        recyclerView =  (RecyclerView) this.itemView.findViewById(R.id.photo_recycler_view);
        // A grid with one span in horizontal orientation lays every cell out in a single scrolling
        // row.
        recyclerView.setLayoutManager(new GridLayoutManager(this.context, 1, GridLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new PhotoGridAdapter());
    }

    public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int itemViewType = getItemViewType(position);
            // Type 0 occurs only at position 0, per getItemViewType below.
            if (itemViewType == 0) {
                AddPhotoHolder holder1 = (AddPhotoHolder) holder;
                holder1.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAddPhoto();
                        }
                    }
                });
            } else {
                PhotoHolder holder1 = (PhotoHolder) holder;
                // The first cell is the add button, so photos start at position 1.
                final int index = position - 1;
                // A load this cell started for an earlier photo would land over what is set below.
                ImageLoader.getInstance().cancelRequest(holder1.imageView);
                // Positions past the list still bind, as empty cells, because the item count is
                // fixed. For example, with 3 photos, cells 4 to 8 take the else branch below.
                if (index < photos.size()) {
                    PhotoItem photo = photos.get(index);
                    // Only photos holding a bitmap get a visible remove button. URL-backed photos
                    // hide it, though its click handler is still attached below.
                    if (photo.bitmap != null) {
                        holder1.imageView.setImageBitmap(photo.bitmap);
                        holder1.removeButton.setVisibility(View.VISIBLE);
                    } else {
                        ListingImage image = photo.image;
                        String urlString = image.getUrl();
                        if (!TextUtils.isEmpty(urlString)) {
                            RequestCreator request = ImageLoader.load(urlString, R.drawable.ic_elralor_post_squre,
                                    R.drawable.ic_elralor_post_squre);
                            // Tagging every request with the application lets the loader pause or
                            // cancel them as one group by that tag.
                            request.tag(AppHolder.getInstance().application);
                            request.into(holder1.imageView, null);
                        } else {
                            holder1.imageView.setImageResource(R.drawable.ic_elralor_post_squre);
                        }
                        holder1.removeButton.setVisibility(View.INVISIBLE);
                    }
                    // index is final, so each listener reports the slot it was bound for, not
                    // whatever position the cell holds later.
                    holder1.removeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onPhotoRemove(index);
                            }
                        }
                    });
                } else {
                    // Empty slot: a recycled cell must drop its previous image and its remove
                    // button here.
                    holder1.imageView.setImageResource(R.drawable.ic_elralor_post_squre);
                    holder1.removeButton.setVisibility(View.INVISIBLE);
                }
                // Attached for empty slots too, so onPhotoClick can receive an index equal to or
                // beyond photos.size().
                holder1.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPhotoClick(index);
                        }
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            if (viewType == 0) {
                return new AddPhotoHolder(inflater, parent);
            } else {
                return new PhotoHolder(inflater, parent);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getItemCount() {
            // Fixed at nine cells whatever the photo count: one add cell plus eight slots. Photos
            // past the eighth are never shown.
            return 9;
        }
    }
}
