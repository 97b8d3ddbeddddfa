/*
 * Lists broker bindings, each row with the broker's logo and label and buttons to bind, register,
 * unbind or change the password. The current broker, account id and login state are read once,
 * when the adapter is built, from the FC market state and the data store, so later changes show
 * only in a new adapter. bindView sets button visibility according to whether the row has a
 * binding and whether it matches the logged-in account. It wires clicks to confirmUnbind, to
 * openBrokerPage or to a direct showView call.
 */
package com.gallerex.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gallerex.common.AppSettings;
import com.gallerex.control.ImageView.FDTImageView;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.order.BrokerLoginManager;
import com.gallerex.core.manager.data.social.manager.BrokerManager;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.popup.Popup_InfoAlert;
import com.gallerex.web.manager.data.BrokerItem;

import java.util.List;

public class VendorInfoAdapter extends
		BaseListAdapter2<BrokerLoginManager.BrokerBinding> {

	private boolean loggedIn = false;
	private List<BrokerItem> brokers = BrokerManager.getBrokers();
	/**
	 * Snapshots of the FC market's account and broker, used to find the row of the active account.
	 */
	private String currentAccountId = ForexApplication.getInstance2()
			.getDataManager().getOrderManager()
			.getMarketState(AppSettings.Market.FC.name()).getAccountId();
	private BrokerItem currentBroker = ForexApplication.getInstance2()
			.getDataManager().getOrderManager()
			.getMarketState(AppSettings.Market.FC.name()).getBroker();

	public VendorInfoAdapter(Context context,
			List<BrokerLoginManager.BrokerBinding> items) {
		super(context, items);
		loggedIn = ForexApplication.getInstance2().getDataManager()
				.getStore().isLoggedIn();
	}

	/**
	 * Gives the broker name followed by the account in parentheses when the row is bound: name N
	 * with account 123 gives N(123). With no binding, the label is just the name.
	 */
	private String buildLabel(BrokerLoginManager.BrokerBinding binding,
			BrokerItem broker) {

		StringBuilder builder = new StringBuilder();
		builder.append(broker.getBrokername());
		if (binding != null) {
			builder.append("(");
			builder.append(binding.account);
			builder.append(")");
		}
		return builder.toString();

	}

	private void bindView(int position, ItemViewHolder holder) {

		FDTImageView photo = holder.findView(R.id.iv_vendor_logo);
		TextView name = holder.findView(R.id.tv_label_title);
		Button unbind = holder.findView(R.id.btn_unbind);
		Button blank = holder.findView(R.id.btn_register_live);
		Button bind = holder.findView(R.id.btn_bind);
		Button modi = holder.findView(R.id.btn_modify_pwd);
		// A null binding leaves broker null, so the logo and label are not set for that row.
		final BrokerLoginManager.BrokerBinding binding = items.get(position);
		final BrokerItem broker = binding == null ? null
				: BrokerManager.findBroker(binding.brokerId);

		if (broker != null) {
			photo.setImageURI(Uri.parse(broker.getIcon()));
			name.setText(buildLabel(binding, broker));
		}
		// Unbound rows offer bind and register; bound rows offer only unbind.
		if (binding == null) {
			unbind.setVisibility(View.GONE);
			bind.setVisibility(View.VISIBLE);
			blank.setVisibility(View.VISIBLE);
		} else {
			unbind.setVisibility(View.VISIBLE);
			bind.setVisibility(View.GONE);
			blank.setVisibility(View.GONE);
		}

		// The password button shows only on the bound row whose broker id and account both match
		// the logged-in FC account. INVISIBLE keeps its space in the other rows.
		if (currentBroker != null
				&& loggedIn
				&& broker != null
				&& broker.getBrokerid().equals(
						currentBroker.getBrokerid())
				&& currentAccountId != null && binding != null
				&& binding.account.equals(this.currentAccountId)) {
			modi.setVisibility(View.VISIBLE);
		} else {
			modi.setVisibility(View.INVISIBLE);
		}
		// Listeners are set again on every bind, so a recycled row acts on its current binding and
		// broker.
		unbind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmUnbind(binding);
			}

		});
		bind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openBrokerPage(broker);
			}

		});
		modi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ForexApplication.getInstance2().getNetworkManager().showView(
						70031, null,
						false);
			}
		});
	}

	/**
	 * A null binding does nothing. Otherwise the unbind call waits in the listener handed to the
	 * popup and runs only from that click.
	 */
	private void confirmUnbind(final BrokerLoginManager.BrokerBinding binding) {
		if (binding == null) {
			return;
		}
		Popup_InfoAlert popup = new Popup_InfoAlert(context);
		popup.setContent(context.getResources().getString(
				R.string.unbind_confirm), "", context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.setting_vendor_unbind_account));
		popup.setOnClick(null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The unbind goes through the login of the market the bound broker belongs to.
				DataManager.getInstance().getOrderManager()
						.getMarketState(binding.type)
						.unbindBroker(binding.brokerId, binding.account);
			}

		});
	}

	private void openBrokerPage(BrokerItem broker) {
		// The broker is passed under the key broker_item to the page that showView opens.
		Bundle b = new Bundle();
		b.putSerializable("broker_item", broker);
		ForexApplication.getInstance2().getNetworkManager()
				.showView(70021, b, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = ItemViewHolder.obtain(context, convertView,
				parent, R.layout.item_vendor_info, position);
		bindView(position, holder);
		return holder.getItemView();

	}

}
