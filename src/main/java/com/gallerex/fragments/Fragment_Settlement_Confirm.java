/*
 * Shows a settlement statement and lets the user confirm it or go back. The SettlementInfo arrives
 * as a parcelable under KEY_SettlementInfo and must be there before onCreateView reads its
 * content. Confirming asks the order manager to confirm; its boolean result only picks an
 * in-progress or error toast. The final outcome comes later as a SettlementConfirmEvent on the
 * order manager's event bus, which the fragment listens to only while resumed. On success the
 * fragment goes back; on failure it shows the event's message.
 */
package com.gallerex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallerex.common.view.HScroll;
import com.gallerex.common.view.VScroll;
import com.gallerex.core.manager.data.DataManager;
import com.gallerex.core.manager.data.account.SettlementInfo;
import com.gallerex.core.manager.data.order.TradeCenter;
import com.gallerex.forex.ForexApplication;
import com.gallerex.forex.R;
import com.gallerex.util.PromptToast;

public class Fragment_Settlement_Confirm extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

  public static final String KEY_SettlementInfo = "SETTLEMENTINFO";
  private SettlementInfo     m_SettlementInfo;
  private TextView           tv_statement_content;
  private VScroll            vScroll;
  private HScroll            hScroll;
  private float              lastX, lastY, curX, curY;

  @Override
  public void loginOK() {
  }

  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.leftBtn) {
      ForexApplication.getInstance2().getNetworkManager().navigateBack();
    } else if (id == R.id.rightBtn) {
      // true means the confirmation was sent, not that it succeeded; the screen stays open until
      // onEvent reports the result.
      if (DataManager.getInstance().getOrderManager().confirmSettlement(m_SettlementInfo)) {
        PromptToast.showResultMessage(R.string.settlement_confirm_ing, true);
      } else {
        PromptToast.showResultMessage(R.string.settlement_confirm_error, false);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The bundle must hold the parcelable; onCreateView reads its content without checking for
    // null.
    m_SettlementInfo = getArguments().getParcelable(KEY_SettlementInfo);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_settlement_confirm, container, false);

    tv_statement_content = (TextView) root.findViewById(R.id.tv_statement_content);
    // A null statement body is shown as empty text.
    String cont = m_SettlementInfo.getContent();
    if (cont == null) {
      cont = "";
    }
    hScroll = (HScroll) root.findViewById(R.id.hScroll);
    vScroll = (VScroll) root.findViewById(R.id.vScroll);
    vScroll.setOnTouchListener(this);
    tv_statement_content.setText(cont);

    ((TextView) root.findViewById(R.id.titleView)).setText(R.string.settlement_confirm_title);

    TextView leftBtn = (TextView) root.findViewById(R.id.leftBtn);
    leftBtn.setText(R.string.settlement_confirm_left_btn);
    leftBtn.setVisibility(View.VISIBLE);
    leftBtn.setOnClickListener(this);

    TextView rightBtn = (TextView) root.findViewById(R.id.rightBtn);
    rightBtn.setText(R.string.settlement_confirm_right_btn);
    rightBtn.setVisibility(View.VISIBLE);
    rightBtn.setOnClickListener(this);

    return root;
  }

  public void onEvent(TradeCenter.SettlementConfirmEvent event) {
    final Activity act = getActivity();
    // The failure toast receives the activity even when it is null; success navigates back on the
    // UI thread only while the fragment is still attached.
    if (!event.success) {
      PromptToast.showResultMessage(act, event.msg, false);
    } else if (act != null) {
      act.runOnUiThread(new Runnable() {
        public void run() {
          ForexApplication.getInstance2().getNetworkManager().navigateBack();
        }
      });
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    DataManager.getInstance().getOrderManager().getEventBus().unregister(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    DataManager.getInstance().getOrderManager().getEventBus().register(this);
  }

  // scrolls both the vertical and the horizontal container with the finger
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
    // Deltas are last minus current, so a finger moving up from y 200 to y 170 gives scrollBy(0,
    // 30) and reveals 30px further down. Both containers get the same delta.
    case MotionEvent.ACTION_DOWN:
      lastX = event.getX();
      lastY = event.getY();
      break;
    case MotionEvent.ACTION_MOVE:
      curX = event.getX();
      curY = event.getY();
      vScroll.scrollBy((int) (lastX - curX), (int) (lastY - curY));
      hScroll.scrollBy((int) (lastX - curX), (int) (lastY - curY));
      lastX = curX;
      lastY = curY;
      break;
    // The final delta is applied without updating lastX and lastY; the next ACTION_DOWN sets them
    // again.
    case MotionEvent.ACTION_UP:
      curX = event.getX();
      curY = event.getY();
      vScroll.scrollBy((int) (lastX - curX), (int) (lastY - curY));
      hScroll.scrollBy((int) (lastX - curX), (int) (lastY - curY));
      break;
    }
    // Returning true consumes every touch on vScroll, so its own touch handling does not run and
    // movement comes only from the scrollBy calls above.
    return true;
  }
}
