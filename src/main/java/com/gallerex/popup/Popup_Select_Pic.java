/*
 * A photo picker popup with two panes, an album list and a three-column photo grid, over lists
 * that are shared in place with their adapters. ImageFolderLoader loads folders and reports back
 * through loadSuccess, which refills both lists from the loader's current path filter. Picking an
 * album sets that filter and loads again. Which photos are selected is kept in the static
 * SelectedImages, not in this object. Done passes the selected image ids to OnSelectDone, and both
 * done and dismissal clear the selection and the filter so the next picker starts fresh.
 */
package com.gallerex.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.gallerex.adapter.PhotoGridAdapter;
import com.gallerex.common.tools.photo.ImageFile;
import com.gallerex.common.tools.photo.ImageFolder;
import com.gallerex.common.tools.photo.ImageFolderLoader;
import com.gallerex.common.tools.photo.SelectedImages;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Popup_Select_Pic extends Popup_Base implements View.OnClickListener,ImageFolderLoader.LoadCallback {

	private RecyclerView m_imgList;
	/**
	 * Backing list of PhotoGridAdapter. It is only cleared and refilled, never replaced, so the
	 * adapter keeps seeing the same instance.
	 */
	private List<ImageFile> imageList;
	private PhotoGridAdapter imageListAdapter;
	/**
	 * Backing list of AlbumsAdapter, kept in place in the same way as imageList.
	 */
	private ArrayList<ImageFolder> mFolders;

    /**
     * Receives the id field of each selected ImageFile, in the order SelectedImages holds them.
     */
    public interface OnSelectDone {
        void onPhotoSelect(ArrayList<String> photos);
    }
    private OnSelectDone onSelectDone;

	private TextView m_tvTitle;
	private View m_selectView;
	private TextView m_tvSelectNum;
	private View m_picsView;
    private View m_albumsView;
	private ListView m_listView;
	private AlbumsAdapter m_adapter;
    /**
     * Read by initView, so a title stored here before the view is built wins over the default
     * string resource.
     */
    private String m_strDefaultTitle;
    @Override
    protected int getMainViewID() {
        return R.layout.popup_select_pic_popup;
    }

    @Override
    protected void initView(View contentView) {
		// Both lists must exist before the adapters below are built on them.
		imageList = new ArrayList<>();
		mFolders = new ArrayList<>();
		m_imgList = (RecyclerView) contentView.findViewById(R.id.rvImageList);
		m_tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
		m_selectView=contentView.findViewById(R.id.rl_selected);
		m_tvSelectNum=(TextView)contentView.findViewById(R.id.tv_select_num);

		m_picsView=contentView.findViewById(R.id.pics);
		m_albumsView=contentView.findViewById(R.id.albums);

		contentView.findViewById(R.id.tv_done).setOnClickListener(this);
		contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
		contentView.findViewById(R.id.tv_back).setOnClickListener(this);
		contentView.findViewById(R.id.tv_cancel_).setOnClickListener(this);

		m_listView = (ListView) contentView.findViewById(R.id.albums_listview);
        m_adapter = new AlbumsAdapter(m_context, mFolders);
        m_listView.setDivider(null);
        m_listView.setDividerHeight(0);
        m_listView.setAdapter(m_adapter);
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting an album sets the loader's filter to the album's name. The reload then
                // reaches loadSuccess, which fills the grid with that album's images.
                ImageFolderLoader.getInstance().setPathFilter(m_adapter.getItem(position).name);
                ImageFolderLoader.getInstance().loadFolders(ForexApplication.getInstance().getCurrentActivity(), Popup_Select_Pic.this);
                // The panes switch at once, and the grid content is replaced when loadSuccess
                // runs.
                m_albumsView.setVisibility(View.INVISIBLE);
                m_picsView.setVisibility(View.VISIBLE);
            }
        });
        m_imgList.setLayoutManager(new GridLayoutManager(m_context, 3));
        imageListAdapter = new PhotoGridAdapter(ForexApplication.getInstance2().getMainActivity(), imageList);
        m_imgList.setAdapter(imageListAdapter);
		// The first load uses whatever filter the loader holds at this point. Done and dismissal
		// set it to an empty string, so a later picker does not start inside the last album
		// chosen.
		ImageFolderLoader.getInstance().loadFolders(ForexApplication.getInstance2().getMainActivity(), this);
		imageListAdapter.setPhotoSelectListener(new PhotoGridAdapter.PhotoSelectListener() {
			@Override
			public void onPhotoSelect(int index) {
                // Selection lives in the static SelectedImages, not in this popup. The index must
                // therefore point into imageList as it is now, and the whole grid is redrawn after
                // each toggle.
                SelectedImages.toggle(imageList.get(index));
				imageListAdapter.notifyDataSetChanged();
				// In single mode the bar shows only the label. Otherwise the count sits between
				// the label and the unit, so three selected images show the label, 3, then the
				// unit. With nothing selected the bar is removed with GONE.
				if (SelectedImages.selectedImages.size() > 0) {
					m_selectView.setVisibility(View.VISIBLE);
                    if(SelectedImages.singleSelect){
                        m_tvSelectNum.setText("已选择");
                    }else{
                        m_tvSelectNum.setText("已选择" + SelectedImages.selectedImages.size() + "张");
                    }
				}else{
					m_selectView.setVisibility(View.GONE);
				}
			}
		});
		// An empty or null stored title falls back to the default upload title resource.
		if(TextUtils.isEmpty(m_strDefaultTitle))
			m_tvTitle.setText(R.string.Upload_Photo_title);
		else
			m_tvTitle.setText(m_strDefaultTitle);
    }

    public void loadFail() {

    }

    @Override
    public void loadSuccess() {
        // The image list is refilled from the loader's current filter and the folder list from all
        // folders. Each adapter is notified right after its list changes.
        imageList.clear();
        List<ImageFile> list = ImageFolderLoader.getInstance().getImagesInFolder(ImageFolderLoader.getInstance().getPathFilter());
        imageList.addAll(list);
        imageListAdapter.notifyDataSetChanged();
        mFolders.clear();
        mFolders.addAll(ImageFolderLoader.getInstance().getFolders());
        m_adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        // Back shows the album pane over the grid, and the album pane's cancel returns to the grid
        // without changing the filter.
        if(id==R.id.tv_back){
            m_albumsView.setVisibility(View.VISIBLE);
            m_picsView.setVisibility(View.INVISIBLE);
        }else if (id==R.id.tv_cancel_){
            m_albumsView.setVisibility(View.INVISIBLE);
            m_picsView.setVisibility(View.VISIBLE);
        }else if (id==R.id.tv_done){
            List<ImageFile> selectedList = SelectedImages.selectedImages;
            // Only the ids are handed on, and the callback is skipped when none is set. An empty
            // selection still calls it, with an empty list.
            if (selectedList != null) {
                ArrayList<String> list = new ArrayList<String>();
                for (ImageFile file : selectedList) {
                    list.add(file.id);
                }
                if (onSelectDone != null) {
                    onSelectDone.onPhotoSelect(list);
                }
            }
            // Clears the loader filter and the shared selection before dismissing. onDismiss then
            // does the same again.
            ImageFolderLoader.getInstance().setPathFilter("");
            SelectedImages.reset();
            dismiss();
		}else if(id==R.id.tv_cancel){
			// Plain cancel never calls the callback, and onDismiss still clears the selection.
			dismiss();
		}
    }

    @Override
    protected void onDismiss(DialogInterface dialog) {
        SelectedImages.reset();
        ImageFolderLoader.getInstance().setPathFilter("");
    }

    public void setDefaultTitle(String title)
    {
        m_strDefaultTitle = title;
        // Writes m_tvTitle directly, so it must be called only after initView has set that view.
        m_tvTitle.setText(title);
    }
    /**
     * Sets a static flag, so it applies to every picker until it is changed. In this class it is
     * read only to choose the count text.
     */
    public void setIsSingle(boolean b)
    {
        SelectedImages.singleSelect = b;
    }
	public void setOnSelectDone(OnSelectDone onSelectDone) {
        this.onSelectDone = onSelectDone;
    }
    /**
     * Adapter over mFolders. The layout resource id passed to super is 0 because getView inflates
     * its own row layout.
     */
    class AlbumsAdapter extends ArrayAdapter<ImageFolder> {

        private Context m_context;

        public AlbumsAdapter(Context context, List<ImageFolder> data) {
            super(context, 0, data);
            m_context = context;
        }

        class ViewHolder {
            SimpleDraweeView m_img;
            TextView m_tvName;
            TextView m_tvCount;
        }

        /**
         * Detaches the row's current image controller first, then builds a new one that reuses it
         * through setOldController, so a recycled row stops showing the previous album's cover.
         */
        private void fill(View convertView, int position) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            ImageFolder item = getItem(position);
            holder.m_tvName.setText(item.name);
            holder.m_tvCount.setText(item.photoCountText());
            DraweeController controller = holder.m_img.getController();
            if (controller != null) {
                controller.onDetach();
            }
            // An empty folder has no cover, so the image is cleared rather than left showing a
            // recycled row's picture.
            if (item.photos.size() > 0) {
                Uri uri = Uri.fromFile(new File(item.coverPath()));
                // The cover is decoded at a 70dp square, not at full size.
                int side = ForexApplication.dpToPx(70);

                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(side, side))
                        .build();

                AbstractDraweeController newController = Fresco.newDraweeControllerBuilder()
                        .setOldController(holder.m_img.getController())
                        .setImageRequest(request)
                        .build();

                holder.m_img.setController(newController);
            } else {
                holder.m_img.setImageBitmap(null);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            // A recycled row already carries its ViewHolder in its tag, so it only needs to be
            // refilled.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.timelines_albums_item_popup, null);
                ViewHolder holder = new ViewHolder();
                holder.m_img = (SimpleDraweeView) view.findViewById(R.id.albums_cover_img);
                holder.m_tvName = (TextView) view.findViewById(R.id.albums_name_tv);
                holder.m_tvCount = (TextView) view.findViewById(R.id.albums_count_tv);
                view.setTag(holder);
            }

            fill(view, position);
            return view;
        }
    }
}
