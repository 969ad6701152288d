/*
 * Adapts an array of drawable resource IDs to grid cells, one cell per array entry. Cells are
 * recycled through a ViewHolder kept in the view's tag. On every bind the image is loaded with
 * Picasso, and the image and its ripple wrapper are both disabled.
 */
package global.secretapplockadvance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

public class GridviewAdapter extends BaseAdapter {

    Context context;
    Integer[] img;
    private LayoutInflater inflater;

    public GridviewAdapter(Context context, Integer[] img) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.img = img;
    }

    public int getCount() {
        return img.length;
    }

    /**
     * Both the item and the id are just the position, since the adapter has no other identity for
     * an entry.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new cell: it is inflated, its two child views are looked up
        // once and the holder is stored in the tag. Recycled cells reuse that holder.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.displaycard_item, null);
            holder = new ViewHolder();

            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.img_displaycard);
            holder.ripple = (MaterialRippleLayout) convertView
                    .findViewById(R.id.img_main_birthday);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The image is reloaded on every bind because a recycled cell may still show the image of
        // another position.
        Picasso.with(context).load(img[position]).into(holder.imageView);
        // Disabled on every bind, so new and recycled cells end up in the same state.
        holder.imageView.setEnabled(false);
        holder.ripple.setEnabled(false);

        return convertView;
    }

    static class ViewHolder {
        ImageView imageView;
        MaterialRippleLayout ripple;
    }

}
