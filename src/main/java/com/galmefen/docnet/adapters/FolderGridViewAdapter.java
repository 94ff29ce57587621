/*
 * Builds grid cells for folders, each with a title, a count badge and an icon looked up by name
 * from the folder's icon string. Each cell is inflated fresh and sized to the height in the given
 * cell dimensions. When the folder has a background color, the icon is redrawn over a rounded
 * square of that color. The badge then takes the folder's colors instead of the default crimson
 * and white.
 */
package com.galmefen.docnet.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmefen.docnet.R;
import com.galmefen.docnet.models.FolderInfo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter for Folder Grid Viewer
 */
public class FolderGridViewAdapter extends BaseAdapter {
    private Activity _activity;
    private ArrayList<FolderInfo> _folderList = new ArrayList<FolderInfo>();

    /**
     * Only the y value is used, as the fixed height of every cell.
     */
    private Point _cellDimensions;

    public FolderGridViewAdapter(Activity activity, ArrayList<FolderInfo> folderList, Point cellDimensions) {
        this._activity = activity;
        this._folderList = folderList;
        this._cellDimensions = cellDimensions;
    }

    @Override
    public int getCount() {
        return _folderList.size();
    }

    @Override
    public Object getItem(int position) {
        return _folderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FolderInfo fld = _folderList.get(position);

        LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // A new view is inflated for each call; convertView is not reused.
        View row = inflater.inflate(R.layout.view_folder_item, parent, false);

        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _cellDimensions.y);
        row.setLayoutParams(lp);

        TextView textView = (TextView) row.findViewById(R.id.title);
        textView.setText(_folderList.get(position).getTitle());

        LinearLayout notifyContainer = (LinearLayout) row.findViewById(R.id.notifyContainer);
        TextView notifyView = (TextView) row.findViewById(R.id.notify);

        // The badge appears only for a positive count and defaults to a crimson background with
        // white text.
        if (_folderList.get(position).getCount() > 0) {
            notifyContainer.setVisibility(View.VISIBLE);
            notifyView.setText(Integer.toString(_folderList.get(position).getCount()));

            GradientDrawable bgShape = (GradientDrawable) notifyContainer.getBackground();
            bgShape.setColor(_activity.getResources().getColor(R.color.Red_Crimson));
            notifyView.setTextColor(_activity.getResources().getColor(R.color.White_Snow));
        } else {
            notifyContainer.setVisibility(View.GONE);
        }

        String folder = _folderList.get(position).getIcon().toLowerCase(Locale.ROOT);
        // Builds the drawable name from the lower-cased icon string; e.g. icon "Inbox" resolves to
        // folder_icon_inbox_button_disabled.
        String folderName = String.format("folder_icon_%s_button_disabled", folder);

        int resID = _activity.getResources().getIdentifier(folderName, "drawable", _activity.getPackageName());
        Bitmap image = BitmapFactory.decodeResource(_activity.getResources(), resID);

        ImageView imageView = (ImageView) row.findViewById(R.id.image);

        if (fld.getBackgroundColor() != null && !fld.getBackgroundColor().isEmpty()) {
            // Any exception here, such as an unparseable color string, leaves in place whatever
            // was already applied and falls back to the plain icon if the first parse fails.
            try {
                image = getRoundedCornerBitmap(image, 16, Color.parseColor(fld.getBackgroundColor()));

                if (fld.getCount() > 0) {
                    GradientDrawable bgShape = (GradientDrawable) notifyContainer.getBackground();
                    // With a folder color set, the badge uses the folder's count color as its
                    // background and the folder's background color as its text.
                    bgShape.setColor(Color.parseColor(fld.getCountBackgroundColor()));
                    notifyView.setTextColor(Color.parseColor(fld.getBackgroundColor()));
                }
            } catch (Exception ex) {
                // do nothing.
            }

        }

        imageView.setImageBitmap(image);

        return row;
    }

    class OnImageClickListener implements View.OnClickListener {
        int _position;

        // constructor
        public OnImageClickListener(int position) {
            this._position = position;
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Returns a new bitmap the size of the input: a rounded rectangle filled with color, with
     * corner radius pixels, and the input drawn over it.
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels, int color) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = pixels;

        paint.setAntiAlias(true);
        paint.setColor(color);


        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // ADD sums the bitmap's channels onto the filled shape, so the icon brightens the colored
        // square rather than replacing it, and the corners outside the rounded shape get only the
        // bitmap's own pixels.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

}
