/*
 * Lets the user pick one photo from an album, or take a new one with the camera, and passes the
 * choice to other screens through PrefCache. onResume reads the album name from "AlbumNameTag",
 * splits that album's photos into rows and loads them into ImageAdapter. Each row is a horizontal
 * strip of PhotoView cells whose thumbnails load in AsyncTasks. Tapping a photo moves the
 * selection, and Done stores the selected media id under "PhotoIdTag" and navigates back. Tapping
 * the camera cell starts a capture. onActivityResult then stores the new image's id, writes an
 * upright copy when the photo has an EXIF rotation, and navigates back.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerex.alert.ToastTask;
import com.gallerex.app.BaseApplication;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.common.tools.photo.PhotoBucket;
import com.gallerex.common.tools.photo.MediaPhoto;
import com.gallerex.common.tools.photo.PhotoBucketManager;
import com.gallerex.common.log.LogUtils;
import com.gallerex.forex.R;
import com.gallerex.thridparty.im.action2.ImActions;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Timelines_Upload_Photo extends BaseFragment {
    /**
     * Argument key for a title that replaces the default title text.
     */
    public static final String TITLE = "title";
    /**
     * Argument key; when true, no camera cell is placed before the photos.
     */
    public static final String NO_CAMERA = "no_camera";
    
    /**
     * Request code that onActivityResult matches to recognise the camera's result.
     */
    private static final int CODE_CAMERA = 888;
    
    /**
     * Used both to split photos into rows in getPhotoItems and as the adapter's column count, so
     * rows and cells per row agree.
     */
    private int m_nColumnCount = 4;
    
    /**
     * Content URI of the MediaStore entry that the camera writes into; set in showAddImage and
     * read in onActivityResult.
     */
    public android.net.Uri m_urlImage;
    private String m_strDefaultTitle;
    private boolean m_bNoCamera;

    public void initTitleBar(View parent) {
        View backButton = parent.findViewById(R.id.tv_back);
        backButton.setVisibility(View.GONE);

        TextView title = (TextView) parent.findViewById(R.id.tv_title);
        if (TextUtils.isEmpty(m_strDefaultTitle)) {
            title.setText(R.string.Upload_Photo_title);
        } else {
            title.setText(m_strDefaultTitle);
        }

        TextView done = (TextView) parent.findViewById(R.id.tv_cancel);

        done.setText(R.string.Upload_Photo_Done);
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no selection, any earlier "PhotoIdTag" value is left in place and the
                // screen still navigates back.
                MediaPhoto selectedItem = m_adapter.getSelectedPhoto();

                if (selectedItem != null) {
                    PrefCache.getInstance().putCache("PhotoIdTag", selectedItem.getMediaId());
                }
                BaseApplication.getInstance().getNetworkManager().navigateBack();
            }
        });
    }
    // Splits the album's photos into rows of m_nColumnCount, with the camera entry first unless disabled
    private List<List<MediaPhoto>> getPhotoItems(String title) {
        List<List<MediaPhoto>> entries = new ArrayList<List<MediaPhoto>>();

        PhotoBucket bucket = PhotoBucketManager.getInstance().getBucket(title);

        // With no bucket for this name, the result is a single row holding only the camera cell,
        // or an empty row when the camera is disabled.
        if (bucket == null) {
            List<MediaPhoto> t = new ArrayList<MediaPhoto>();
            if (!m_bNoCamera) {
                t.add(0, MediaPhoto.createCameraItem());
            }
            entries.add(t);
        } else {
            List<MediaPhoto> orders = new ArrayList<MediaPhoto>();
            if (!m_bNoCamera) {
                orders.add(0, MediaPhoto.createCameraItem());
            }
            orders.addAll(bucket.getPhotos());

            // Example with the camera cell, 6 photos and 4 columns: count is 7, i = 0 starts row
            // 0, i = 1 to 3 fill it, i = 4 starts row 1, and i = 5 and 6 join it, so the last row
            // has 3 cells.
            int count = orders.size();
            for (int i = 0; i < count; i++) {
                List<MediaPhoto> row;
                // Rows are created in index order, so when i is not a multiple of the column
                // count, row i / m_nColumnCount already exists.
                if (i % m_nColumnCount == 0) {
                    row = new ArrayList<MediaPhoto>();
                    entries.add(row);
                } else {
                    row = entries.get(i / m_nColumnCount);
                }
                row.add(orders.get(i));
            }
        }

        return entries;
    }
    
    /**
     * ArrayAdapter whose items are whole rows. The selection is kept as a row and column pair,
     * with -1 meaning nothing is selected.
     */
    class ImageAdapter extends ArrayAdapter<List<MediaPhoto>> {
        /**
         * Loads one thumbnail off the UI thread. Its parameters are the photo, a ContentResolver
         * and the cell's overall index as a String.
         */
        class AsyncPhoto extends AsyncTask<Object, Void, Bitmap> {
            int m_nIndex;
            MediaPhoto m_Item;
            ImageView m_imageView;
            ContentResolver m_cr;

            public AsyncPhoto(ImageView imageView) {
                this.m_imageView = imageView;
                m_nIndex = -1;
            }

            /**
             * The index travels with the task so onPostExecute can compare it with the ImageView's
             * current tag.
             */
            protected Bitmap doInBackground(Object... paramsArrayOfObject) {
                if (!isCancelled()) {
                    m_Item = (MediaPhoto) paramsArrayOfObject[0];
                    m_cr = (ContentResolver) paramsArrayOfObject[1];
                    m_nIndex = Integer.parseInt((String) paramsArrayOfObject[2]);
                    return m_Item.getMiniThumbnail(m_cr);
                }

                return null;
            }

            /**
             * Fields are set only once doInBackground has started, so a task cancelled before then
             * has nothing to cancel on the photo.
             */
            protected void onCancelled() {
                super.onCancelled();
                if ((m_Item != null) && (m_cr != null)) {
                    this.m_Item.cancelThumbnails(m_cr);
                }
            }

            protected void onPostExecute(Bitmap bm) {
                super.onPostExecute(bm);
                // Skip the result if the view was recycled for another photo meanwhile
                if (Integer.valueOf(((String) this.m_imageView.getTag())).intValue() == m_nIndex) {
                    this.m_imageView.setImageBitmap(bm);
                }
                cancel(true);
            }


        }

        /**
         * One grid cell: the image, a selection border drawn over it, and the task loading its
         * image. m_nIndex is the cell's overall index (row times columns plus column), -1 until
         * first filled.
         */
        class PhotoView extends RelativeLayout {
            int m_nIndex;
            AsyncPhoto m_async;
            ImageView m_img;
            View m_border;

            PhotoView(Context context) {
                super(context);

                m_nIndex = -1;

                m_img = new ImageView(context);
                LayoutParams lp = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);

                m_img.setLayoutParams(lp);
                m_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                addView(m_img);

                lp = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                m_border = new View(context);
                m_border.setLayoutParams(lp);
                // The border stays hidden until fill finds this cell at the selected row and
                // column.
                m_border.setBackgroundResource(R.drawable.photo_upload_selected_border);
                m_border.setVisibility(View.INVISIBLE);
                addView(m_border);

                m_async = new AsyncPhoto(m_img);
            }

            void cancelQuery() {
                if ((m_async != null) && (!m_async.isCancelled()))
                    m_async.cancel(true);
            }

            /**
             * Cancels any earlier load so a reused cell cannot show a stale bitmap, then clears
             * the image. A new task is created because an AsyncTask can be executed only once.
             * fill sets m_nIndex before calling this, so the task carries the new index.
             */
            void setImage(MediaPhoto item, ContentResolver cr) {
                cancelQuery();
                this.m_img.setImageBitmap(null);

                m_async = new AsyncPhoto(m_img);
                m_async.execute(item, cr, String.valueOf(m_nIndex));
            }
        }

        class ViewHolder {
            List<PhotoView> m_photoViewList;

            ViewHolder() {
                m_photoViewList = new ArrayList<PhotoView>();
            }
        }

        /**
         * Cell size in pixels: screen width divided by the column count, computed once when the
         * adapter is built.
         */
        private int m_nImageWidth = 0;
        private Context m_context;
        private int m_nColumnCount = 3;

        private int m_nSelectRow = -1;
        private int m_nSelectCol = -1;
        
        public ImageAdapter(Context context, List<List<MediaPhoto>> listItem, int columnCount) {

            super(context, 0, listItem);

            m_context = context;
            m_nColumnCount = columnCount;

            DisplayMetrics dm = new DisplayMetrics();
            // Measured on the current activity's display, so a row of cells spans the full screen
            // width.
            BaseApplication.getInstance().getCurrentActivity()
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(dm);

            m_nImageWidth = dm.widthPixels / m_nColumnCount;
        }

        /**
         * Returns null when nothing is selected or the stored row or column no longer falls inside
         * the current rows.
         */
        public MediaPhoto getSelectedPhoto() {
            MediaPhoto item = null;
            if (m_nSelectRow >= 0 && m_nSelectRow < getCount()) {
                List<MediaPhoto> row = getItem(m_nSelectRow);
                if (m_nSelectCol >= 0 && m_nSelectCol < row.size())
                    item = row.get(m_nSelectCol);
            }
            return item;
        }

        /**
         * Binds row position into a reused row view. Each cell gets its overall index, its border
         * state, and either the camera icon, a photo or a blank.
         */
        private void fill(final View parent, final int position) {
            ViewHolder holder = (ViewHolder) parent.getTag();
            List<MediaPhoto> row = getItem(position);

            for (int i = 0; i < m_nColumnCount; i++) {
                PhotoView pv = holder.m_photoViewList.get(i);
                // Example: with 4 columns, row 2 and column 1 give index 9. The same number, as a
                // String, is the ImageView tag that AsyncPhoto checks.
                final int index = position * m_nColumnCount + i;
                int oldIndex = pv.m_nIndex;
                pv.m_nIndex = index;

                pv.m_img.setTag(String.valueOf(index));

                if (position == m_nSelectRow && i == m_nSelectCol && m_nSelectCol < holder.m_photoViewList.size())
                    pv.m_border.setVisibility(View.VISIBLE);
                else
                    pv.m_border.setVisibility(View.INVISIBLE);

                // The last row may be shorter than the column count; cells past its end get null
                // and are blanked.
                MediaPhoto item = i < row.size() ? row.get(i) : null;
                // A media id of "-1" marks the camera cell. It shows a fixed icon inset by a third
                // of the cell width, never shows the selection border and cancels any pending
                // thumbnail load.
                if (item != null && item.getMediaId().equals("-1")) {
                    pv.cancelQuery();
                    pv.m_img.setImageResource(R.drawable.photo_camera);
                    pv.m_img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    int padding = (m_nImageWidth / 3);
                    pv.m_img.setPadding(padding, padding, padding, padding);
                    pv.m_border.setVisibility(View.INVISIBLE);

                    pv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            // Clears the selection and redraws the row that held it before
                            // starting the capture, so no border remains.
                            int lastRow = m_nSelectRow;
                            m_nSelectRow = -1;
                            m_nSelectCol = -1;
                            updateRow(m_listView, lastRow);
                            showAddImage();
                        }
                    });
                } else if (index != oldIndex) {
                    // Only reload the thumbnail when this cell now shows another photo
                    pv.m_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    pv.m_img.setPadding(0, 0, 0, 0);
                    try {
                        if (item != null) {
                            pv.m_img.setImageBitmap(null);
                            pv.setImage(item, m_context.getApplicationContext().getContentResolver());
                            pv.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    PhotoView photoView = (PhotoView) v;
                                    // Only a cell whose thumbnail has already arrived can be
                                    // selected.
                                    if (photoView.m_img.getDrawable() != null) {
                                        int lastRow = m_nSelectRow;
                                        m_nSelectRow = position;
                                        // The cell's tag is its column number, set in getView. The
                                        // column is therefore read from the view, while the row
                                        // comes from the captured position.
                                        m_nSelectCol = Integer.parseInt(String.valueOf(v.getTag()));

                                        // Redraws the new row and then the old one. fill reloads
                                        // an image only when a cell's index changes, so these
                                        // refills just toggle borders.
                                        updateRow(m_listView, m_nSelectRow);
                                        updateRow(m_listView, lastRow);
                                    }
                                }
                            });
                        } else {
                            pv.m_img.setImageBitmap(null);
                            pv.setOnClickListener(null);
                        }
                    } catch (OutOfMemoryError localOutOfMemoryError) {
                        LogUtils.error("Photo", "OOM - " + "Upload Photo" + " - Adatper - " + "getView" + " at " + position + " position!");
                    }
                }
            }
        }

        /**
         * Builds a row's cells only when no recycled view is given; afterwards the ViewHolder lets
         * fill reuse them.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LinearLayout layout = new LinearLayout(m_context);
                convertView = layout;
                layout.setOrientation(LinearLayout.HORIZONTAL);

                ViewHolder holder = new ViewHolder();

                for (int i = 0; i < m_nColumnCount; i++) {
                    PhotoView pv = new PhotoView(m_context);
                    holder.m_photoViewList.add(pv);
                    // Width 0 with weight 1 splits the row evenly, and a height of m_nImageWidth
                    // makes each cell as tall as a screen-width share.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, m_nImageWidth, 1.0f);
                    layout.addView(pv, lp);
                    // Column number, read back by the photo click listener.
                    pv.setTag(String.valueOf(i));
                }
                convertView.setTag(holder);
            }

            fill(convertView, position);
            return convertView;
        }
        /**
         * Refills a row only while it is on screen; getChildAt needs the offset from the first
         * visible position. A row of -1 (no selection) is below start and returns at once.
         */
        public void updateRow(ListView listView, int updatePosition) {
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition();

            if (updatePosition < start || updatePosition > end)
                return;
            View view = listView.getChildAt(updatePosition - start);
            if (view != null) {
                Object tag = view.getTag();
                if (tag != null && tag instanceof ViewHolder) {
                    fill(view, updatePosition);
                }
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            m_strDefaultTitle = args.getString(TITLE);
            // getBoolean returns false when the key is absent, so the camera cell is shown by
            // default.
            m_bNoCamera = args.getBoolean(NO_CAMERA);
        }
    }
    private ListView m_listView;
    private ImageAdapter m_adapter;
    private TextView m_tvName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.timelines_upload_photo, container,false);

        m_tvName = (TextView) view.findViewById(R.id.uploadphoto_albums_name_tv);

        m_listView = (ListView) view.findViewById(R.id.uploadphoto_photo_lv);

        // Starts empty; onResume fills it each time the screen returns.
        m_adapter = new ImageAdapter(getActivity(), new ArrayList<List<MediaPhoto>>(), m_nColumnCount);
        m_listView.setDivider(null);
        m_listView.setDividerHeight(0);
        m_listView.setAdapter(m_adapter);

        View back = view.findViewById(R.id.uploadphoto_back_albums);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                    BaseApplication.getInstance().getNetworkManager().showView(85004,null,false);
            }
        });
        
        initTitleBar(view);
        
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The album name comes from the cache. A missing value or the empty string that onDestroy
        // writes both fall back to "Camera".
        String title = PrefCache.getInstance().getCache("AlbumNameTag", "Camera");
        if (title.equals(""))
            title = "Camera";

        m_tvName.setText(title);

        // Rows are rebuilt on every resume so a changed album or a new capture appears.
        m_adapter.clear();

        List<List<MediaPhoto>> contents = getPhotoItems(title);

        m_adapter.addAll(contents);

        m_listView.setAdapter(m_adapter);
        // Scrolls back to the first row after the album is rebuilt.
        m_listView.setSelectionFromTop(0, 0);

        m_adapter.notifyDataSetChanged();
    }

    @Override
    public void loginOK() {
     
    }
    /**
     * Inserts an empty MediaStore image entry first so the camera app can write into it through
     * EXTRA_OUTPUT. The URI is kept in m_urlImage for onActivityResult. Any exception while
     * inserting or launching shows a toast instead.
     */
    private void showAddImage() {
        m_urlImage = null;

        ContentValues localContentValues = new ContentValues();
        localContentValues.put(MediaStore.Images.Media.TITLE, "captured_photo.jpg");
        localContentValues.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
        try {
            m_urlImage = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, m_urlImage);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult(intent, CODE_CAMERA);
        }
        catch (Exception e) {
            new ToastTask().execute(BaseApplication.getInstance().getResources().getString(R.string.Upload_Photo_Insert_SD));
            e.printStackTrace();
        }
    }
    /**
     * Returns false for every call.
     */
    public boolean needClearTask() {
        return false;
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for this request code is processed; a cancelled capture does
        // nothing here.
        if ((requestCode == CODE_CAMERA) && (resultCode == Activity.RESULT_OK)) {
            processImage(this.m_urlImage);
        }
    }
    private void processImage(Uri uriOfImage) {
        // Buckets are reloaded before findPhotoById is used below, so the lookup runs against
        // freshly loaded data.
        PhotoBucketManager.getInstance().loadBuckets(getActivity());
        
        String id = "";
        Cursor c = null;
        try {
            String[] projection = { MediaStore.Images.Media._ID };
            // Reads the row id of the captured image. Any exception returns without storing an id
            // or navigating back; out of memory also shows a toast. The cursor is closed in every
            // case.
            c = getActivity().getContentResolver().query(uriOfImage, projection, null, null, null);
            c.moveToFirst();
            id = c.getString(0);
        } catch (OutOfMemoryError e) {
            Toast.makeText(BaseApplication.getInstance(), "Out Of Memory! Please try again!", Toast.LENGTH_SHORT).show();
            return;
        }
        catch(Exception e) {
            return;
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
        // The id is stored before the rotation step, so the choice is recorded even when no
        // rotation is needed.
        PrefCache.getInstance().putCache("PhotoIdTag", id);
        MediaPhoto item = PhotoBucketManager.getInstance().findPhotoById(id);
        // The pattern removes only a final extension that follows the last slash: "/dcim/a.jpg"
        // becomes "/dcim/a", so newPath is "/dcim/atemp.jpg".
        String name = item.getPath().replaceFirst("\\.[^./]*$", "");
        String newPath = name + "temp.jpg";
        // Rotation in degrees read from the photo's EXIF data; 0 means no rotated copy is written.
        int deg = ImActions.readExifRotation(item.getPath());

        // Save an upright copy when the photo carries a rotation
        if (deg != 0) {
            // System.gc only requests a collection; the calls bracket the full-size decode and
            // rotation.
            System.gc();
            Bitmap bit = ImActions.decodeSampledBitmap(item.getPath());
            bit = ImActions.rotateBitmap(deg, bit);
            ImActions.saveBitmap(bit, newPath);
            // The item now points at the upright copy; the original file is left as it was.
            item.setPath(newPath);
            System.gc();
        }
        
        BaseApplication.getInstance().getNetworkManager().navigateBack();
    }
    public void onDestroy() {
        super.onDestroy();
        // Clearing the album name makes the next opening of this screen fall back to "Camera".
        PrefCache.getInstance().putCache("AlbumNameTag", "");
    }

    @Override
    public void onPause() {
        super.onPause();
        
    }
}
