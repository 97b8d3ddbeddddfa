/*
 * Lists the device's photo albums (buckets from PhotoBucketManager), most recent first. Tapping
 * one stores the album name in the preference cache under "AlbumNameTag" and navigates back, where
 * the previous screen can read it. The adapter starts empty and is rebuilt from the bucket map on
 * every onResume. The map is cleared and refilled there, then sorted by the date of each bucket's
 * first photo, so changes to the buckets show up on return.
 */
package com.gallerex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerex.app.BaseApplication;
import com.gallerex.common.tools.photo.PhotoBucket;
import com.gallerex.common.tools.photo.PhotoBucketManager;
import com.gallerex.common.preference.PrefCache;
import com.gallerex.control.TextView.FDTTextView;
import com.gallerex.forex.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Fragment_Timelines_Albums extends BaseFragment {
    private ListView m_listView;
    private AlbumsAdapter m_adapter;

    @Override
    public boolean needClearTask() {
        return false;
    }
    
    /**
     * Only the title is shown: both left buttons and the right image button are hidden.
     */
    public void initTitleBar(View selfView) {
        FDTTextView title = (FDTTextView) selfView.findViewById(R.id.textView1);
        title.setText(R.string.Upload_Photo_Albums);

        Button leftButton2 = (Button) selfView.findViewById(R.id.button1);
        leftButton2.setVisibility(View.INVISIBLE);

        Button leftButton = (Button) selfView.findViewById(R.id.button2);
        leftButton.setVisibility(View.INVISIBLE);

        ImageView rightbutton1 = (ImageView) selfView.findViewById(R.id.buttonRight1);
        rightbutton1.setVisibility(View.INVISIBLE);
    }

    @Override
    public void loginOK() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base result is not used; this fragment always returns its own inflated layout.
        super.onCreateView(inflater, container, savedInstanceState);

        View selfView = inflater.inflate(R.layout.timelines_albums, container, false);

        m_listView = (ListView) selfView.findViewById(R.id.albums_listview);
        m_adapter = new AlbumsAdapter(getActivity(), new ArrayList<PhotoBucket>());
        m_listView.setDivider(null);
        m_listView.setDividerHeight(0);
        m_listView.setAdapter(m_adapter);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The position indexes the adapter directly, since the list has no header rows.
                PrefCache.getInstance().putCache("AlbumNameTag", m_adapter.getItem(pos).getName());
                BaseApplication.getInstance().getNetworkManager().navigateBack();
            }
        });

        initTitleBar(selfView);
        return selfView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing first stops buckets from being added twice across resumes. HashMap order is
        // arbitrary, hence the sort that follows.
        m_adapter.clear();

        HashMap<String, PhotoBucket> bucketMap = PhotoBucketManager.getInstance().getBuckets();
        for (String key : bucketMap.keySet()) {
            PhotoBucket bucket = bucketMap.get(key);
            m_adapter.add(bucket);
        }

        m_adapter.sort(new Comparator<PhotoBucket>() {
            @Override
            public int compare(PhotoBucket lhs, PhotoBucket rhs) {
                int rt = 0;
                try {
                    // Compares the date of each bucket's first photo as a long and negates the
                    // result to put newer first. For example, lv=200 and rv=100 give compareTo 1,
                    // negated to -1, so lhs comes first. A missing photo or a non-numeric date
                    // throws, and that pair is treated as equal (0).
                    long lv = Long.valueOf(lhs.getPhotos().get(0).getDateAdded());
                    long rv = Long.valueOf(rhs.getPhotos().get(0).getDateAdded());
                    rt = -Long.valueOf(lv).compareTo(rv);
                } catch (Exception ex) {

                }
                return rt;
            }
        });
        // add and sort already notify when notifyOnChange is on, which is ArrayAdapter's default;
        // this call refreshes once more.
        m_adapter.notifyDataSetChanged();
    }

    /**
     * Resource id 0 is passed because getView inflates its own row layout, so ArrayAdapter's
     * default view creation is never used.
     */
    class AlbumsAdapter extends ArrayAdapter<PhotoBucket> {
        private Context m_context;

        public AlbumsAdapter(Context context, List<PhotoBucket> data) {
            super(context, 0, data);

            m_context = context;
        }

        /**
         * Reads the holder that getView stored in the tag, so it must only be given views that
         * getView created.
         */
        private void fill(View view, int position) {
            AlbumsAdapter.ViewHolder holder = (AlbumsAdapter.ViewHolder) view.getTag();

            PhotoBucket bucket = this.getItem(position);
            holder.m_tvName.setText(bucket.getName());
            holder.m_tvCount.setText(bucket.getPhotoCountLabel());

            // A bucket with no photos gets a null bitmap, so a recycled row does not keep the
            // previous album's cover.
            if (bucket.getPhotos().size() > 0) {
                holder.m_img.setImageBitmap(bucket.getCoverThumbnail(m_context.getApplicationContext()
                        .getContentResolver()));
            } else {
                holder.m_img.setImageBitmap(null);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // New rows are inflated without a parent, and their views are looked up once into
                // a holder kept in the tag.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.timelines_albums_item, null);

                AlbumsAdapter.ViewHolder holder = new AlbumsAdapter.ViewHolder();
                holder.m_img = (ImageView) convertView.findViewById(R.id.albums_cover_img);
                holder.m_tvName = (TextView) convertView.findViewById(R.id.albums_name_tv);
                holder.m_tvCount = (TextView) convertView.findViewById(R.id.albums_count_tv);

                convertView.setTag(holder);
            }
            fill(convertView, position);
            return convertView;
        }

        class ViewHolder {
            ImageView m_img;
            TextView m_tvName;
            TextView m_tvCount;
        }
    }
}
