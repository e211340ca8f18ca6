/*
 * Shows an editable, drag-reorderable list of tags, each with a title and a count, backed by the
 * in-memory list mData. Every change edits mData first and then calls notifyDataSetChanged. The
 * title-bar edit and finish controls switch isEdit, and the adapter reads that flag on each
 * getView to show either the drag handle, rename and delete icons, or only a right arrow. Rename
 * and delete open dialogs keyed by the row position captured when the row was bound. The add icon
 * opens the same edit dialog in add mode, which appends a new tag with count zero, and drops from
 * the drag-sort list move an item within mData.
 */
package com.misavik.shopkeeper.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavik.shopkeeper.BaseActivity;
import com.misavik.shopkeeper.MyApplication;
import com.misavik.shopkeeper.R;
import com.misavik.shopkeeper.utils.ToastUtils;
import com.misavik.shopkeeper.widget.DragSortListView.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class TabActivity extends BaseActivity implements OnClickListener {
	private View mEdit;
	private View mFinish;
	private DragSortListView mDataList;
	private MyAdapter mAdapter;
	/**
	 * Read only inside getView, so a change shows on screen only after the following
	 * notifyDataSetChanged.
	 */
	private boolean isEdit;
	/**
	 * Single source of truth for the adapter, the drop listener and both dialogs; every position
	 * passed between them is an index into this list.
	 */
	private List<TabBean> mData = new ArrayList<TabBean>();
	private View mAddIcon;
	private TextView mTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab);
		assignViews();
		mAdapter = new MyAdapter();
		mDataList.setAdapter(mAdapter);
		mDataList.setDragEnabled(true);
		mDataList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		mDataList.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				// A drop on the same index is skipped, so the list is not refreshed when nothing
				// moved.
				if(from != to){
					// The item is read before removal because remove shifts later indices. For
					// example, from 2 to 5 removes index 2, then inserts at index 5 of the
					// shortened list, so the item ends at position 5.
					TabBean item = mAdapter.getItem(from);
					mData.remove(from);
					mData.add(to, item);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		
		// Seeds twenty sample tags, tab0 to tab19, with counts 0 to 19. They are added after
		// setAdapter but still inside onCreate, before the list is first laid out.
		for (int i = 0; i < 20; i++) {
			mData.add(new TabBean("tab"+i,i));
		}
	}

	/**
	 * Puts the title bar in browse mode, with add and edit shown and finish hidden. It must run
	 * before onCreate touches mDataList.
	 */
	private void assignViews() {
		mTitle = (TextView) findViewById(R.id.title_tv);
		mTitle.setText("标签");
		mAddIcon = findViewById(R.id.iv_add);
		mAddIcon.setOnClickListener(this);
		mAddIcon.setVisibility(View.VISIBLE);
		mEdit = findViewById(R.id.tv_edit);
		mEdit.setOnClickListener(this);
		mEdit.setVisibility(View.VISIBLE);
		mFinish = findViewById(R.id.tv_finish);
		mFinish.setOnClickListener(this);
		mFinish.setVisibility(View.GONE);
		mDataList = (DragSortListView) findViewById(R.id.lv_list);
	}
	
	/**
	 * Asks for confirmation before deleting; which is the row position bound in getView, and
	 * confirming removes that index from mData.
	 */
	private void deletDialog(final int which) {
		AlertDialog.Builder builder = new Builder(this);
		final AlertDialog mDialog = builder.create();
		View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.dialog_shopping_car_product_delect, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		View mCancle = view.findViewById(R.id.iv_dialog_cancle);
		mDialog.setCanceledOnTouchOutside(true);
		mCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		View mConfirm = view.findViewById(R.id.iv_dialog_confirm);
		mConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mData.remove(which);
				mAdapter.notifyDataSetChanged();
				mDialog.dismiss();
			}
		});
		title.setText("确定后将删除标签及该标签下商品信息。");
		// setContentView comes after show() because AlertDialog installs its own layout when first
		// shown, which would replace a view set earlier.
		mDialog.show();
		mDialog.setContentView(view);
	}
	
	/**
	 * Serves both creating and renaming a tag; which is read only when isAdd is false.
	 */
	private void editDialog(final int which, final boolean isAdd) {
		AlertDialog.Builder builder = new Builder(this);
		final AlertDialog mDialog = builder.create();
		View view = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.dialog_tab_edit, null);
		View mCancle = view.findViewById(R.id.iv_dialog_cancle);
		TextView title = (TextView) view.findViewById(R.id.title);
		final EditText tabTitle = (EditText) view.findViewById(R.id.et_title);
		mDialog.setCanceledOnTouchOutside(true);
		mCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		View mConfirm = view.findViewById(R.id.iv_dialog_confirm);
		mConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String tab = tabTitle.getText().toString();
				// An empty title only shows a toast and returns, leaving the dialog open for
				// another try.
				if(TextUtils.isEmpty(tab)){
					ToastUtils.showToast("请填写标签标题");
					return;
				}
				if(isAdd){
					addTab(tab,mDialog);
				}else{
					editTab(which,tab,mDialog);
				}
				mDialog.dismiss();
			}
		});
		if(isAdd){
			title.setText("新建标签");
		}else{
			title.setText("修改标签");
		}
		mDialog.show();
		mDialog.setContentView(view);
		// AlertDialog 创建时没有输入框，会禁止软键盘；换上带输入框的布局后重新允许
		mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	/**
	 * The whole bean is replaced, keeping the old count, because TabBean exposes no setters.
	 */
	private void editTab(int which, String tab, AlertDialog mDialog) {
		mData.set(which, new TabBean(tab, mData.get(which).getCount()));
		mAdapter.notifyDataSetChanged();
		mDialog.dismiss();
	}

	/**
	 * New tags go to the end of the list with a count of zero.
	 */
	private void addTab(String tab, AlertDialog mDialog) {
		mData.add(new TabBean(tab, 0));
		mAdapter.notifyDataSetChanged();
		mDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add:
			// In add mode the position argument is ignored, so 0 is passed.
			editDialog(0,true);
			break;
		case R.id.tv_edit:
			// Edit mode hides edit and add and shows finish, then refreshes so every visible row
			// redraws with its edit controls.
			mEdit.setVisibility(View.GONE);
			mFinish.setVisibility(View.VISIBLE);
			mAddIcon.setVisibility(View.GONE);
			isEdit = true;
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.tv_finish:
			mEdit.setVisibility(View.VISIBLE);
			mFinish.setVisibility(View.GONE);
			mAddIcon.setVisibility(View.VISIBLE);
			isEdit = false;
			mAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	/**
	 * getItem returns TabBean directly, so the drop listener can use it without a cast.
	 */
	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public TabBean getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TabHolder holder;
			// Rows are inflated once and then reused; the holder stored as the tag saves repeated
			// findViewById lookups.
			if (convertView == null) {
				convertView = View.inflate(MyApplication.getContext(), R.layout.item_tab, null);
				holder = new TabHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
				holder.iv_edit = (ImageView) convertView.findViewById(R.id.iv_edit);
				holder.click_remove = (ImageView) convertView.findViewById(R.id.click_remove);
				holder.iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
				holder.drag_handle = convertView.findViewById(R.id.drag_handle);
				convertView.setTag(holder);
			} else {
				holder = (TabHolder) convertView.getTag();
			}
			TabBean tabBean = mData.get(position);
			if(isEdit){
				holder.drag_handle.setVisibility(View.VISIBLE);
				holder.iv_edit.setVisibility(View.VISIBLE);
				holder.click_remove.setVisibility(View.VISIBLE);
				holder.iv_right.setVisibility(View.GONE);
				// Listeners are set again on every bind so a recycled row acts on its current
				// position, not the one it was first created for.
				holder.click_remove.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						deletDialog(position);
					}
				});
				holder.iv_edit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						editDialog(position,false);
					}
				});
			}else{
				// Outside edit mode the edit controls are hidden, so any listeners left on them
				// from an earlier bind cannot be tapped.
				holder.drag_handle.setVisibility(View.GONE);
				holder.iv_edit.setVisibility(View.GONE);
				holder.click_remove.setVisibility(View.GONE);
				holder.iv_right.setVisibility(View.VISIBLE);
			}
			holder.tv_title.setText(tabBean.getTitle());
			holder.tv_count.setText("("+tabBean.getCount()+")");
			return convertView;
		}
	}

	/**
	 * Caches one row's child views; it is stored as the row view's tag.
	 */
	class TabHolder {
		public TextView tv_title;
		public TextView tv_count;
		public ImageView iv_edit;
		public ImageView click_remove;
		public ImageView iv_right;
		public View drag_handle;
	}
	
	/**
	 * An immutable title and count pair; a rename creates a new instance.
	 */
	class TabBean{
		private String title;
		private int count;
		
		public TabBean(String title,int count) {
			this.title = title;
			this.count = count;
		}

		public String getTitle() {
			return title;
		}

		public int getCount() {
			return count;
		}
		
	}
}
