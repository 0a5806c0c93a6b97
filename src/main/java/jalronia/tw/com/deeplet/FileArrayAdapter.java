/*
 * List adapter that shows FileItem rows as an icon plus a name. It reads items straight from the
 * list it was given, which is the same list the ArrayAdapter superclass holds. Rows are recycled
 * through a ViewHolder stored as the view tag. Each bind sets the icon from the item's image name
 * and the background from its folder and selection state.
 */
package jalronia.tw.com.deeplet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class FileArrayAdapter extends ArrayAdapter<FileItem> {

    private final Context context;
    private int layoutResourceId;
    private final List<FileItem> items;

    /**
     * textViewResourceId is used as the row layout to inflate, not as a text view ID.
     */
    public FileArrayAdapter(Context context, int textViewResourceId, List<FileItem> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.layoutResourceId = textViewResourceId;
        this.items = objects;
    }

    @Override
    public FileItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout parameters of the layout's root are not
            // applied.
            convertView = inflater.inflate(layoutResourceId, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.folder_tv);
            holder.img = (ImageView) convertView.findViewById(R.id.fd_Icon1);
            // The holder is the plain tag that recycled views read back; the two keyed tags also
            // expose the child views.
            convertView.setTag(holder);
            convertView.setTag(R.id.folder_tv, holder.textView );
            convertView.setTag(R.id.fd_Icon1, holder.img );
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Stores the row position on the text view at every bind, so after recycling it matches
        // the current item.
        holder.textView.setTag(position);
        FileItem item = items.get(position);
        if(item != null && holder != null) {
            // Only the exact image name h264_icon picks the video icon; any other value shows a
            // folder.
            int resId = item.getImage().equals("h264_icon") ? R.drawable.h264_icon : R.drawable.folder_icon;
            Drawable drawable = context.getResources().getDrawable(resId);
            if (holder.img != null)
                holder.img.setImageDrawable(drawable);

            if (holder.textView != null) {
                holder.textView.setText(item.getName());
                // Selection colours apply only to files: blue when selected, white otherwise. Folders are always white.
                if(!item.isFolder()) {
                    if(item.isSelected()){
                        holder.textView.setBackgroundColor(Color.BLUE);
                        holder.img.setBackgroundColor(Color.BLUE);
                    }
                    else{
                        holder.textView.setBackgroundColor(Color.WHITE);
                        holder.img.setBackgroundColor(Color.WHITE);
                    }
                } else {
                    holder.textView.setBackgroundColor(Color.WHITE);
                    holder.img.setBackgroundColor(Color.WHITE);
                }
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        protected TextView textView;
        protected ImageView img;
    }
}
