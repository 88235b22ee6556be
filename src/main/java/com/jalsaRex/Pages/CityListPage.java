/*
 * Runs the main community list screen: a title bar that swaps between a location subtitle and a
 * search box, three filter spinners, and a waterfall list backed by the DataController's shared
 * adapter. Every user action (search, filter change, pull-to-refresh, reaching the bottom, footer
 * click) writes into the controller's single SearchCondition and asks the controller to refresh or
 * page the list. The page loads no data itself. Results come back through two ControlListeners
 * registered in init, which redraw the header, footer, subtitle and buttons from the controller's
 * list status. The owner must call destroy to drop those registrations, and can carry the title
 * and search state across process death with saveOnBackgroundKill and resumeOnRecreate.
 */
package com.jalsaRex.Pages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.evmeTra.R;
import com.lib.GPS.AddressInfo;
import com.lib.GPS.FromatedPoint;
import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.controller.ControlListener;
import com.lib.toolkit.InputMethodToolkit;
import com.lib.widgets.pullToRefresh.v2.AbsPullRefreshHeaderView;
import com.lib.widgets.pullToRefresh.v2.ListItemFoot;
import com.lib.widgets.pullToRefresh.v2.PullRefreshHeaderView;
import com.lib.widgets.waterfall.WaterFallAdapterView;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Controllers.DataController;
import com.jalsaRex.Controllers.LoginController;
import com.jalsaRex.Controllers.OperationCodes;
import com.jalsaRex.Data.CommunityData;
import com.jalsaRex.Interfaces.UiInterface;
import com.jalsaRex.adapters.WaterFallCommListAdapter;
import com.jalsaRex.conditions.SearchCondition;

/**
 * View for the list screen. It reads and writes state held by the DataController and
 * LoginController, which are looked up from the application each time they are needed rather than
 * cached in fields.
 */
@SuppressLint("NewApi")
public class CityListPage extends LinearLayout implements UiInterface {
    /**
     * Callback raised when a list item is tapped, with that item's id. onItemClick calls it
     * without a null check, so it must be set before the user can tap an item.
     */
    public interface OnShowCommunityDetailListener {
        public void onShowCommDetail(String commId);
    }

    private Button addCommBtn;
    private TextView subTitle;
    private ImageButton btn_switch, btn_search;
    private EditText searchText;
    private ViewSwitcher subTitleSwitcher;
    /**
     * Progress dialog from initLoginDialog; the login listener cancels it and sets it back to
     * null.
     */
    private ProgressDialog logProgressDlg;
    /**
     * At most one failure dialog at a time; showDownFailedDialog cancels and replaces any previous
     * one.
     */
    private AlertDialog failedDlg;
    private ImageButton refreshBtn;
    private Button spinnerBtn;
    private Spinner spinnerType, spinnerPic, spinnerRange;
    private WaterFallAdapterView commList;
    private WaterFallCommListAdapter adapter;
    private PullRefreshHeaderView listHeader;
    private ListItemFoot footer;
    /**
     * Stays false while init builds the views, so spinner callbacks fired during setup do not
     * start a refresh.
     */
    private boolean initFinished = false;
    /**
     * One counter shared by all three spinners. Each of their selection callbacks increments it,
     * and a refresh is only requested once it exceeds 2, so the first three callbacks in total
     * never reload the list.
     */
    private int spinnerInitCound = 0;
    private OnShowCommunityDetailListener commLisetner;

    /**
     * Chooses what the failure dialog's retry button does: true restarts GPS through refreshBtn,
     * false asks the controller to refresh the list. It is also saved and restored with the page
     * state.
     */
    private boolean isRetry = false;

    /**
     * Both constructors run the same init, so a page created in code and one inflated from XML are
     * wired the same way.
     */
    public CityListPage(Context context) {
        super(context);
        init(context);

    }

    public CityListPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnShowCommunityDetailListener(OnShowCommunityDetailListener listener) {
        commLisetner = listener;
    }

    /**
     * Unregisters the page's listeners from both controllers; the activity calls it when it is
     * destroyed, since the controllers' references keep finalize from running.
     */
    public void destroy() {
        DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(getContext())
                .controllers.getController(DataController.class);
        dc.removeListener(dataControllListener);
        LoginController lc = (LoginController) EvmeTraApplication.getEvmeTraApplication(getContext())
                .controllers.getController(LoginController.class);
        lc.removeListener(loginControllListener);
    }

    /**
     * Removes the same listeners destroy removes, checking each for null, then clears the fields.
     * Any exception is printed and swallowed so that super.finalize still runs.
     */
    protected void finalize() throws Throwable {
        try {
            DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(getContext())
                    .controllers.getController(DataController.class);
            if (dc != null && dataControllListener != null) {
                dc.removeListener(dataControllListener);
            }
            LoginController lc = (LoginController) EvmeTraApplication.getEvmeTraApplication(getContext())
                    .controllers.getController(LoginController.class);
            if (lc != null && loginControllListener != null) {
                lc.removeListener(loginControllListener);
            }
            dataControllListener = null;
            loginControllListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.finalize();
    }

    /**
     * The order is required: initUi must run first because the listener setup, the search text and
     * the widget states all use views it finds.
     */
    private void init(Context context) {
        initFinished = false;
        initUi(context);
        setSpinnerListener();
        setButtonClickListener();
        DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(getContext())
                .controllers.getController(DataController.class);
        // Puts the controller's current keyword back into the search box, so a recreated page
        // shows the last search.
        searchText.setText(dc.getSearchCondition().keyword);
        // Filter and search buttons start disabled until the controller reports a list status
        // through dataControllListener.
        enableWidgetsByCommStatus(false);
        // 注册监听器
        try {
            // The listener fields are assigned by their initializers before init runs, so they are
            // non-null here. destroy and finalize remove the same objects.
            dc.addExcuteListener(dataControllListener);
            LoginController lc = (LoginController) EvmeTraApplication.getEvmeTraApplication(getContext())
                    .controllers.getController(LoginController.class);
            lc.addExcuteListener(loginControllListener);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set only after every listener is attached, which opens the spinner refresh gate
        // (together with spinnerInitCound).
        initFinished = true;
        // A Handler created here uses the calling thread's Looper, so initLoginDialog runs on a
        // later pass of the message loop, after the constructor has returned, not in the middle of
        // construction.
        new Handler() {

            @Override
            public void handleMessage(Message msg) {
                initLoginDialog();
                super.handleMessage(msg);
            }

        }.sendEmptyMessage(0);

    }

    /**
     * Any result from DataController, whatever its operation code, triggers a full redraw from the
     * controller's current state. Exceptions are printed so one bad redraw does not escape into
     * the controller.
     */
    private ControlListener dataControllListener = new ControlListener() {

        public void onExcuteResult(ExcuteResult excuteResult) {
            try {
                DataController dc = (DataController) EvmeTraApplication
                        .getEvmeTraApplication(getContext()).controllers
                        .getController(DataController.class);
                initUiFromDataController(dc);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Shows a failure message with retry and cancel buttons. isRefresh is stored in isRetry so the
     * retry handler, which runs later, knows which path to take.
     */
    private void showDownFailedDialog(String text, boolean isRefresh) {
        if (failedDlg != null) {
            if (failedDlg.isShowing()) {
                failedDlg.cancel();
            }
            failedDlg = null;
        }
        isRetry = isRefresh;
        failedDlg = new AlertDialog.Builder(getContext()).create();
        failedDlg.setTitle(R.string.app_name);
        failedDlg.setMessage(text);
        failedDlg.setButton(AlertDialog.BUTTON_POSITIVE, "重试", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (isRetry) {
                    // performClick runs the shared button listener for titlebtn, which hides the
                    // add button and restarts GPS.
                    refreshBtn.performClick();
                } else {
                    DataController dc = (DataController) EvmeTraApplication
                            .getEvmeTraApplication(getContext()).controllers
                            .getController(DataController.class);
                    // Passes null as the condition, the same as the pull-to-refresh handler does,
                    // but with true as the second argument.
                    dc.refreshList(null, true);
                }
            }
        });

        failedDlg.setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the field here means the next showDownFailedDialog has nothing
                        // to cancel.
                        failedDlg = null;
                    }

                });

        failedDlg.show();
    }

    /**
     * Enabling always shows the add button. Disabling hides it only when the system config has a
     * non-empty city code; otherwise its visibility is left unchanged. In both cases the three
     * filter and search buttons follow the flag.
     */
    private void enableWidgetsByCommStatus(boolean enabled) {
        if (enabled) {
            addCommBtn.setVisibility(View.VISIBLE);
        } else {
            DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(getContext())
                    .controllers.getController(DataController.class);
            if (dc.systemCfg.cityCode != null && dc.systemCfg.cityCode.length() != 0) {
                addCommBtn.setVisibility(View.INVISIBLE);
            }
        }

        spinnerBtn.setEnabled(enabled);
        btn_switch.setEnabled(enabled);
        btn_search.setEnabled(enabled);
    }

    /**
     * A single listener serves the switch, search and title buttons and dispatches on view id; the
     * field refreshBtn carries the id titlebtn.
     */
    private void setButtonClickListener() {
        OnClickListener listener = new OnClickListener() {

            public void onClick(View v) {
                int id = v.getId();

                DataController dc = (DataController) EvmeTraApplication
                        .getEvmeTraApplication(getContext()).controllers
                        .getController(DataController.class);
                if (id == R.id.switchButton) {

                    SearchCondition condition = dc.getSearchCondition();

                    // Going from subtitle to search box copies the typed text into the keyword,
                    // and going back clears it. Neither direction refreshes the list, so the
                    // keyword takes effect on the next refresh.
                    if (subTitleSwitcher.getCurrentView() == subTitle) {
                        condition.keyword = searchText.getText().toString();
                        showSubTitle(false);

                    } else {
                        condition.keyword = "";
                        showSubTitle(true);
                    }

                } else if (id == R.id.searchBtn) {
                    String text = searchText.getText().toString();
                    SearchCondition condition = dc.getSearchCondition();

                    // An empty search box clears the keyword to null, so searching with no text
                    // lists results without a keyword filter.
                    if (text != null && text.length() != 0) {
                        condition.keyword = text;
                    } else {
                        condition.keyword = null;
                    }
                    InputMethodToolkit.hideInputKeyboard(searchText);
                    // The page is reset to -1 before the refresh, the same value every filter
                    // change writes.
                    condition.page = -1;
                    dc.refreshList(condition, false);

                } else if (id == R.id.titlebtn) {
                    // GPS is stopped and started again; the resulting status changes reach this
                    // page through dataControllListener, which redraws the header and subtitle.
                    addCommBtn.setVisibility(View.GONE);
                    dc.stopGps();
                    dc.startGps();
                }

            }
        };
        btn_switch.setOnClickListener(listener);
        btn_search.setOnClickListener(listener);
        refreshBtn.setOnClickListener(listener);
    }

    /**
     * Shows a progress dialog only when LoginController.isLogin() is true. Its button cancels the
     * controller's operation, and the dialog itself is closed by loginControllListener when a
     * login result arrives.
     */
    private void initLoginDialog() {
        LoginController lc = (LoginController) EvmeTraApplication.getEvmeTraApplication(getContext())
                .controllers.getController(LoginController.class);
        if (lc.isLogin()) {
            Context context = getContext();
            logProgressDlg = new ProgressDialog(context);
            logProgressDlg.setTitle(context.getString(R.string.app_name));
            logProgressDlg.setMessage(context.getString(R.string.loggingin));
            logProgressDlg.setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LoginController lc = (LoginController) EvmeTraApplication
                                    .getEvmeTraApplication(getContext()).controllers
                                    .getController(LoginController.class);
                            lc.cancelOperation();
                        }
                    });
            logProgressDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The back key is consumed, so the dialog can only close through its button or
                    // a login result.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }

            });
            logProgressDlg.show();

        }
    }

    /**
     * An empty or null text hides the subtitle entirely instead of showing a blank line.
     */
    public void setSubTitleText(String text) {
        if (text == null || text.length() == 0) {
            subTitle.setText("");
            subTitle.setVisibility(View.GONE);

        } else {
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(text);
        }
    }

    /**
     * Maps a stored distance to a spinner position: 500 m to 0, 1 km to 1, 2 km to 2. Any other
     * value, including no-limit, falls back to position 0.
     */
    private void setRangeSpinnerSelectionByCondition(byte distance) {
        if (distance == SearchCondition.DistanceCondition_fiveHundredM) {
            spinnerRange.setSelection(0);
        } else if (distance == SearchCondition.DistanceCondition_oneKM) {
            spinnerRange.setSelection(1);
        } else if (distance == SearchCondition.DistanceCondition_twoKM) {
            spinnerRange.setSelection(2);
        } else {
            spinnerRange.setSelection(0);
        }
    }

    /**
     * The no-picture option maps to 1. No-limit and any unknown value map to 0.
     */
    private void setPicTypeSpinnerSelectionByCondition(byte pic) {
        if (pic == SearchCondition.PicCondition_nolimit) {
            spinnerPic.setSelection(0);

        } else if (pic == SearchCondition.PicCondition_noPic) {
            spinnerPic.setSelection(1);
        } else {
            spinnerPic.setSelection(0);
        }
    }

    private void setSpinnerListener() {
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DataController dc = (DataController) EvmeTraApplication
                        .getEvmeTraApplication(getContext()).controllers
                        .getController(DataController.class);
                SearchCondition searchCondition = dc.getSearchCondition();

                // The position indexes haclCodeDesc, and that text is turned back into a code
                // through getHaclCodeByDescription. The condition is written even while refreshing
                // is gated.
                String text = SearchCondition.haclCodeDesc[position];
                searchCondition.haclcode = SearchCondition.getHaclCodeByDescription(text);
                searchCondition.page = -1;
                // Example: the first three callbacks see counter values 0, 1 and 2 and only update
                // the condition. The fourth sees 3 and refreshes.
                if (initFinished && spinnerInitCound > 2) {
                    dc.refreshList(searchCondition, false);
                }
                spinnerInitCound++;

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        spinnerRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DataController dc = (DataController) EvmeTraApplication
                        .getEvmeTraApplication(getContext()).controllers
                        .getController(DataController.class);
                SearchCondition searchCondition = dc.getSearchCondition();

                // Unlike the type and picture spinners, this one only writes distance when the
                // gate is open, so its setup callbacks leave the stored distance untouched.
                if (initFinished && spinnerInitCound > 2) {
                    // Positions 0 to 2 and 4 set a distance. Any other position keeps the previous
                    // distance but still resets the page and refreshes.
                    switch (position) {
                    case 0:
                        searchCondition.distance = SearchCondition.DistanceCondition_fiveHundredM;
                        break;
                    case 1:
                        searchCondition.distance = SearchCondition.DistanceCondition_oneKM;
                        break;
                    case 2:
                        searchCondition.distance = SearchCondition.DistanceCondition_twoKM;
                        break;
                    case 4:
                        searchCondition.distance = SearchCondition.DistanceCondition_nolimit;
                        break;
                    default:
                        break;
                    }
                    searchCondition.page = -1;
                    dc.refreshList(searchCondition, false);
                }
                spinnerInitCound++;

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        spinnerPic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DataController dc = (DataController) EvmeTraApplication
                        .getEvmeTraApplication(getContext()).controllers
                        .getController(DataController.class);
                SearchCondition searchCondition = dc.getSearchCondition();

                // The picture filter is always written and the page reset to -1. Only the refresh
                // itself waits for the gate.
                switch (position) {
                case 0:
                    searchCondition.hapic = SearchCondition.PicCondition_nolimit;
                    break;
                case 1:
                    searchCondition.hapic = SearchCondition.PicCondition_noPic;
                    break;
                default:
                    break;
                }
                searchCondition.page = -1;
                if (initFinished && spinnerInitCound > 2) {
                    dc.refreshList(searchCondition, false);
                }
                spinnerInitCound++;

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

    }

    /**
     * The progress dialog is closed for every login result. Only a login result with success true
     * and binded true shows the title button; every other result leaves it as it is.
     */
    private ControlListener loginControllListener = new ControlListener() {

        public void onExcuteResult(ExcuteResult result) {
            if (logProgressDlg != null) {
                logProgressDlg.cancel();
                logProgressDlg = null;
            }
            switch (result.optCode) {
            case OperationCodes.LoginController.optCode_logIn:
                boolean isSuccess = (Boolean) result.value.get("success");
                Boolean binded = (Boolean) result.value.get("binded");
                // binded is checked for null before unboxing, so a missing flag simply skips
                // showing the button.
                if (isSuccess && binded != null && binded) {
                    refreshBtn.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
            }

        }

    };

    /**
     * The keys written here must match those read in resumeOnRecreate, which does not re-check
     * them.
     */
    public void saveOnBackgroundKill(Bundle data) {
        if (subTitleSwitcher.getCurrentView() != subTitle) {
            data.putBoolean("shoSubTitle", false);
        } else {
            data.putBoolean("shoSubTitle", true);
        }

        data.putString("searchText", searchText.getText().toString());
        data.putBoolean("isShoRetry", isRetry);

    }

    /**
     * Restores the title mode, search text and retry mode, then redraws from the controller, which
     * keeps the list data itself.
     */
    public void resumeOnRecreate(Bundle data) {
        DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(getContext())
                .controllers
                .getController(DataController.class);
        // getBoolean returns false for a missing key, so a bundle without the flag restores the
        // search box rather than the subtitle.
        showSubTitle(data.getBoolean("shoSubTitle"));
        searchText.setText(data.getString("searchText"));
        isRetry = data.getBoolean("isShoRetry", false);
        initUiFromDataController(dc);
    }

    /**
     * Inflates page_main into this layout and finds every child view. It wires the list header,
     * footer and scroll, item and touch listeners, fills the three spinners and sets their
     * selections from the stored condition. The spinner selection listeners themselves are added
     * later in setSpinnerListener.
     */
    public void initUi(Context context) {
        DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(getContext())
                .controllers.getController(DataController.class);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.page_main, this, true);
        subTitle = (TextView) findViewById(R.id.subtitle);
        refreshBtn = (ImageButton) findViewById(R.id.titlebtn);
        addCommBtn = (Button) findViewById(R.id.btn_add_comm);
        spinnerType = (Spinner) findViewById(R.id.spinerType);
        spinnerPic = (Spinner) findViewById(R.id.spinerPic);
        spinnerRange = (Spinner) findViewById(R.id.spinerRange);
        btn_switch = (ImageButton) findViewById(R.id.switchButton);
        btn_search = (ImageButton) findViewById(R.id.searchBtn);
        searchText = (EditText) findViewById(R.id.searchText);
        subTitleSwitcher = (ViewSwitcher) findViewById(R.id.titleSwitcher);
        spinnerBtn = (Button) findViewById(R.id.spinnerBtn);

        commList = (WaterFallAdapterView) findViewById(R.id.waterFallList);
        // The list adapter comes from the controller, so list data survives recreating this view.
        adapter = dc.getCommListAdapter(context);

        commList.setAdapter(adapter);

        listHeader = new PullRefreshHeaderView(context);
        // Colors are ARGB: a fully transparent background and almost opaque white text.
        listHeader.setBackgroundColor(0x00ffffff);

        listHeader.setTextColor(0xeeffffff);

        listHeader.setPullingText(context.getString(R.string.pull_to_refresh_pull_label));
        listHeader.setReleaseText(context.getString(R.string.pull_to_refresh_release_label));
        commList.setHeaderView(listHeader);

        // Blocking descendant focus keeps item content from taking focus from the list.
        commList.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

        commList.setOnScrollListener(new WaterFallAdapterView.OnScrollListener() {

            public void onScrollToTop(WaterFallAdapterView listView) {

            }

            // Reaching the bottom requests the next page and then scrolls the list to its bottom.
            public void onScrollToBottom(WaterFallAdapterView listView, int scrollY) {
                DataController dc = (DataController) EvmeTraApplication
                        .getEvmeTraApplication(getContext()).controllers
                        .getController(DataController.class);
                dc.getNextCommList();
                commList.scrollToBottom();
            }

        });

        footer = new ListItemFoot(context);

        footer.setBackgroundColor(0x00ffffff);
        // This local refreshBtn is the footer's button and hides the field of the same name, which
        // is why the title button is reached through this.refreshBtn below.
        Button refreshBtn = footer.getRefreshButton();

        refreshBtn.setTextColor(0xeeffffff);
        footer.getInfoTextView().setTextColor(0xeeffffff);

        commList.setFooterView(footer);

        footer.setVisibility(View.GONE);
        SearchCondition searchCondition = dc.getSearchCondition();
        commList.setOnHeaderEventListener(new WaterFallAdapterView.OnHeaderEventListener() {

            public void onStatusChanged(AbsPullRefreshHeaderView header, byte currentStatus) {

            }

            // Pull-to-refresh asks for a refresh with a null condition; the header returns to
            // normal when the controller's status is redrawn.
            public void onRefresh(AbsPullRefreshHeaderView header) {
                DataController dc = (DataController) EvmeTraApplication
                        .getEvmeTraApplication(getContext()).controllers
                        .getController(DataController.class);
                dc.refreshList(null, false);
            }

        });

        commList.setOnItemClickListener(new WaterFallAdapterView.OnItemClickListener() {

            public boolean onItemLongClick(WaterFallAdapterView parent, View view, int position, long id) {
                return false;
            }

            public void onItemClick(WaterFallAdapterView parent, View view, int position, long id) {
                // adapter here is the field holding the controller's list adapter, because the
                // ArrayAdapter local of the same name is declared later in this method.
                CommunityData.HaData data = (CommunityData.HaData) adapter.getItem(position);
                if (data != null) {
                    commLisetner.onShowCommDetail(data.id);
                }

            }

            public void onHeaderLongClick(WaterFallAdapterView parent, AbsPullRefreshHeaderView header) {

            }

            public void onHeaderClick(WaterFallAdapterView parent, AbsPullRefreshHeaderView header) {

            }

            public void onFooterLongClick(WaterFallAdapterView parent, View footer) {

            }

            public void onFooterClick(WaterFallAdapterView parent, View footer) {
                DataController dc = (DataController) EvmeTraApplication
                        .getEvmeTraApplication(getContext()).controllers
                        .getController(DataController.class);
                dc.getNextCommList();

            }

        });

        // This local ArrayAdapter hides the adapter field for the rest of initUi and is reused for
        // all three spinners.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                R.layout.spinner_blue_text, SearchCondition.haclCodeDesc);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerType.setAdapter(adapter);
        // The stored haclcode is passed directly as the selection position.
        spinnerType.setSelection(searchCondition.haclcode);

        adapter = new ArrayAdapter<String>(getContext(),
                R.layout.spinner_blue_text, context.getResources().getStringArray(R.array.commRangeStrings));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerRange.setAdapter(adapter);
        setRangeSpinnerSelectionByCondition(searchCondition.distance);

        adapter = new ArrayAdapter<String>(getContext(),
                R.layout.spinner_blue_text,
                context.getResources().getStringArray(R.array.commPicStrings));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPic.setAdapter(adapter);
        setPicTypeSpinnerSelectionByCondition(searchCondition.hapic);

        // The title button starts hidden when isLogin() is true, and loginControllListener shows
        // it again after a successful, bound login.
        LoginController lc = (LoginController) EvmeTraApplication.getEvmeTraApplication(getContext())
                .controllers.getController(LoginController.class);
        if (lc.isLogin()) {
            this.refreshBtn.setVisibility(View.GONE);
        } else {
            this.refreshBtn.setVisibility(View.VISIBLE);
        }

        // The footer button requests the next page, the same as tapping the footer or scrolling to
        // the bottom.
        footer.setOnButtonClickedListener(new OnClickListener() {

            public void onClick(View v) {
                DataController dc = (DataController) EvmeTraApplication
                        .getEvmeTraApplication(getContext()).controllers
                        .getController(DataController.class);
                dc.getNextCommList();
            }

        });

        // One button opens the three spinners by splitting its width into thirds. For example,
        // with w = 300: x = 50 opens the type spinner, x = 150 the range spinner and x = 250 the
        // picture spinner. It also swaps the arrow image while pressed.
        spinnerBtn.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    ((ImageView) findViewById(R.id.jtImage))
                            .setImageResource(R.drawable.down_jt_pressed);
                } else if (action == MotionEvent.ACTION_UP) {
                    ((ImageView) findViewById(R.id.jtImage))
                            .setImageResource(R.drawable.down_jt);
                    int w = spinnerBtn.getWidth();
                    int h = spinnerBtn.getHeight();
                    float x = event.getX();
                    float y = event.getY();
                    // A release above or below the button restores the arrow but opens no spinner.
                    if (y < 0 || y > h) {
                        return false;
                    }
                    if (x < (w * 1.0 / 3)) {
                        spinnerType.performClick();
                    } else if (x < (w * 2.0 / 3)) {
                        spinnerRange.performClick();
                    } else {
                        spinnerPic.performClick();
                    }
                }
                // Returning false leaves the touch to the button's normal handling.
                return false;
            }
        });
    }

    /**
     * Shows the subtitle, then refreshes the list with the controller's current condition.
     */
    public void setDefaultUiStyle(Context context) {
        showSubTitle(true);
        DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(getContext())
                .controllers.getController(DataController.class);
        dc.refreshList(dc.getSearchCondition(), false);
    }

    /**
     * Redraws from the controller's list status. Locating shows the refreshing header and disables
     * the filters. Loading with data already present shows a footer message, and loading with no
     * data shows the refreshing header. Finished and failed both stop the header and offer the
     * "display more" footer only when the data is empty. An unknown status redraws only the title.
     */
    private void initUiFromDataController(DataController controller) {
        if (controller != null) {
            initTitleFromDataController(controller);
            byte status = controller.getCommListStatus();
            Context context = getContext();
            CommunityData commData = controller.getCommListData();
            if (status == DataController.CommListStatus_get_gps) {
                commList.setHeaderStatus(AbsPullRefreshHeaderView.STATUS_REFRESHING);
                listHeader.setText(context.getString(R.string.gettingCommData));
                setFooterVisiable(false);
                enableWidgetsByCommStatus(false);

            } else if (status == DataController.CommListStatus_get_comm_list) {
                enableWidgetsByCommStatus(true);
                // When items are already shown, loading progress moves to the footer so the list
                // stays visible.
                if (commData != null && !commData.isEmpty()) {
                    commList.setHeaderStatus(AbsPullRefreshHeaderView.STATUS_NORMAL);
                    footer.showInfo(true);
                    footer.setInfoText(context.getString(R.string.gettingCommData));
                    setFooterVisiable(true);
                } else {
                    commList.setHeaderStatus(AbsPullRefreshHeaderView.STATUS_REFRESHING);
                    listHeader.setText(context.getString(R.string.gettingCommData));
                    setFooterVisiable(false);
                }
            } else if (status == DataController.CommListStatus_get_comm_finished) {
                enableWidgetsByCommStatus(true);
                commList.setHeaderStatus(AbsPullRefreshHeaderView.STATUS_NORMAL);
                footer.showInfo(false);
                // On finish the footer appears only for an empty list. When the list has data the
                // footer is hidden, and the next page comes from scrolling.
                if (commData == null || commData.isEmpty()) {
                    footer.setButtonText(context.getString(R.string.clickDisplayMore));
                    setFooterVisiable(true);
                } else {
                    setFooterVisiable(false);
                }
                // The adapter is only notified once loading has finished or failed, not while data
                // is still loading.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (status == DataController.CommListStatus_get_comm_failed) {
                enableWidgetsByCommStatus(true);
                commList.setHeaderStatus(AbsPullRefreshHeaderView.STATUS_NORMAL);
                footer.showInfo(false);
                if (commData == null || commData.isEmpty()) {
                    setFooterVisiable(true);
                    footer.setButtonText(context.getString(R.string.clickDisplayMore));
                } else {
                    setFooterVisiable(false);
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * GONE, not INVISIBLE, so a hidden footer takes no space in the list.
     */
    private void setFooterVisiable(boolean show) {
        if (show) {
            footer.setVisibility(View.VISIBLE);
        } else {
            footer.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the subtitle text. Without a GPS point, or while locating, it shows the loading text.
     * With a point it shows the current address, or, if none is known, the city name followed by
     * the coordinates.
     */
    private void initTitleFromDataController(DataController controller) {
        if (controller != null) {
            int status = controller.getCommListStatus();
            FromatedPoint point = null;
            if (controller.locator != null) {
                point = controller.locator.getLastPoint();
            }
            Context context = getContext();

            // Example: status get_gps with a stored point still shows the loading text, because
            // the stored point may be from an earlier fix.
            if (point == null || status == DataController.CommListStatus_get_gps) {
                setSubTitleText(context.getString(R.string.gettingCommData));
            } else {
                AddressInfo address = controller.getCurrentAddress();
                if (address != null && address.address != null && address.address.length() != 0) {

                    // Address form: the currentPos string, a space, then the trimmed address.
                    setSubTitleText(new StringBuilder(getContext().getString(R.string.currentPos))
                            .append(" ").append(address.address.trim()).toString());
                } else {
                    // Fallback form: the currentPos string directly followed by the city name,
                    // then " (longitude,latitude)".
                    StringBuffer sb = new StringBuffer();
                    sb.append(getContext().getString(R.string.currentPos));
                    sb.append(controller.systemCfg.cityName);
                    sb.append(" (");
                    sb.append(point.longitude);
                    sb.append(",");
                    sb.append(point.latitude);
                    sb.append(")");
                    setSubTitleText(sb.toString());
                }
            }

        }
    }

    /**
     * The add button's click handling is left to the owner; the page only controls its visibility.
     */
    public void setOnAddCommunityClickedListener(OnClickListener listener) {
        addCommBtn.setOnClickListener(listener);
    }

    /**
     * Each direction switches only when the switcher is not already in that state, so repeated
     * calls do not toggle back. The switch button's icon changes with it: a search icon while the
     * subtitle shows and a location icon while the search box shows.
     */
    private void showSubTitle(boolean show) {
        if (show) {
            if (subTitleSwitcher.getCurrentView() != subTitle) {
                subTitleSwitcher.showPrevious();
                btn_switch.setImageResource(R.drawable.btn_search);
            }
        } else {
            if (subTitleSwitcher.getCurrentView() == subTitle) {
                subTitleSwitcher.showNext();
                btn_switch.setImageResource(R.drawable.btn_location);
            }
        }
    }

}
