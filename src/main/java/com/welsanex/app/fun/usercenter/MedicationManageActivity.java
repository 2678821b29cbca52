/*
 * Shows the signed-in user's medication schedule as a flat list grouped by medicine, and lets the
 * user add, edit and delete dose entries through MedicationManager. On creation the entries are
 * fetched once. The load callback refills the shared list and rebuilds medicineMap, which holds
 * one list of entries per medicine ID. The adapter reads that same list object and draws a title
 * row wherever the medicine ID changes from the previous entry. Title taps and row buttons open a
 * three-wheel slot/dose/route dialog or send delete calls. On success the server callbacks update
 * list and the matching medicineMap group together and refresh the adapter, and a medicine chosen
 * on another screen arrives through the application singleton and is picked up in onResume.
 */
package com.welsanex.app.fun.usercenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.AsyncRequest;
import com.core.lib.ui.wheel.ArrayWheelAdapter;
import com.core.lib.ui.wheel.OnWheelScrollListener;
import com.core.lib.ui.wheel.WheelView;
import com.core.lib.utils.main.UIHelper;
import com.core.lib.utils.main.UtilityBase;
import com.core.lib.widget.MyDialog;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.model.Medication;
import com.welsanex.app.widget.CustomTopBarNew;
import com.welsanex.app.widget.CustomTopBarNew.OnTopbarNewLeftLayoutListener;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the top bar's left-button listener, so that button closes the screen the same way
 * the system back key does.
 */
public class MedicationManageActivity extends BaseFragmentActivity implements
        OnTopbarNewLeftLayoutListener {

    /**
     * Search box whose text is handed to the medicine search screen; an empty box only produces a
     * toast.
     */
    private EditText edtMedication;

    /**
     * Raw maps from Integer codes to display labels: mapBGTID turns a time-slot code (2 to 14, not
     * contiguous) into a meal-time label, and mapUseType turns a route code from 1 to 4 into its
     * label. Lookups with an int field box it to Integer, so they match the keys put in onCreate.
     */
    private Map mapBGTID, mapUseType;

    /**
     * The entries of the group being edited; it is the same list object stored in medicineMap for
     * that ID.
     */
    private List<Medication> childList = new ArrayList<Medication>();

    /**
     * Distinct medicine IDs in the order they first appear in the loaded data; handleList builds
     * one medicineMap group per ID. It is filled only in loadData, so groups added in onResume are
     * not listed here.
     */
    private List<Integer> medicineIdList = new ArrayList<Integer>();
    /**
     * Groups keyed by the medicine ID as a decimal string, e.g. ID 37 is stored under "37". The
     * presence of a key is how onResume tells whether a medicine is already shown, and each value
     * should hold the same entries that list holds for that ID.
     */
    private Map<String, List<Medication>> medicineMap = new HashMap<String, List<Medication>>();

    /**
     * Placeholder shown when list is empty and hidden otherwise.
     */
    private View layoutNoTip;

    private ListAdapter adapter;

    /**
     * Flat list of every entry, shared by reference with the adapter. Titles are drawn at each
     * change of MedicineID, so entries of one medicine are expected to sit next to each other. It
     * is changed in place and not reassigned, which keeps the adapter looking at it.
     */
    private List<Medication> list = new ArrayList<Medication>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medication);

        // Slot codes with their labels: before and after breakfast, lunch and dinner, then bedtime
        // and night. showEditDialog builds its own copy of this table so it can strike out taken
        // slots.
        mapBGTID = new HashMap();
        mapBGTID.put(2, "早餐前");
        mapBGTID.put(4, "早餐后");
        mapBGTID.put(6, "午餐前");
        mapBGTID.put(8, "午餐后");
        mapBGTID.put(10, "晚餐前");
        mapBGTID.put(12, "晚餐后");
        mapBGTID.put(13, "睡前");
        mapBGTID.put(14, "夜晚");

        // Route codes: oral, injection, external and held in the mouth. The dialog's right wheel
        // lists codes 1 to 4 in order, so wheel index n stands for code n + 1.
        mapUseType = new HashMap();
        mapUseType.put(1, "口服");
        mapUseType.put(2, "注射");
        mapUseType.put(3, "外用");
        mapUseType.put(4, "含服");

        // init has to run before loadData, because the load callback uses adapter and layoutNoTip,
        // which init assigns.
        init();

        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        finish(true);
    }

    /**
     * Binds the views and drops focus from the search box while hiding the soft keyboard, so the
     * screen opens without it. It then attaches an adapter over the shared list.
     */
    private void init() {
        layoutNoTip = findViewById(R.id.layout_noTip);
        CustomTopBarNew topBar = (CustomTopBarNew) findViewById(R.id.topbar);
        topBar.setTopbarTitle("我的用药");
        topBar.setonTopbarNewLeftLayoutListener(this);
        edtMedication = (EditText) findViewById(R.id.edt_medication);

        edtMedication.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtMedication.getWindowToken(), 0);

        View img_search = findViewById(R.id.img_search);
        img_search.setOnClickListener(listener);

        ListView listView = (ListView) findViewById(R.id.listView);
        // The adapter keeps this exact list object, so in-place changes to list show up after
        // notifyDataSetChanged.
        adapter = new ListAdapter(getApplicationContext(), list);
        listView.setAdapter(adapter);
    }

    /**
     * Handles the search button; the layout_left case finishes the screen the same way the back
     * key does.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_left:
                    finish(true);
                    break;

                case R.id.img_search:
                    // isEmpty counts both null and zero-length text as empty. Text made only of
                    // spaces is not empty and is still sent to the search.
                    if (TextUtils.isEmpty(edtMedication.getText())) {
                        UIHelper.showToast(getApplicationContext(), "药品不能为空");
                    } else {
                        Intent intent = new Intent(
                                getApplicationContext(),
                                SearchMedicationActivity.class);
                        intent.putExtra("Medication", edtMedication.getText()
                                .toString());
                        startActivity(intent, true);
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Consumes a medicine chosen on another screen, which arrives through the application
     * singleton. A medicine with no group yet goes to the top as a new one-entry group, and one
     * that is already listed is ignored. The pending value is cleared in both cases, so a later
     * resume does not add it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (MyApplication.getInstance().getMedication() != null) {
            Medication newMedication = MyApplication.getInstance()
                    .getMedication();
            // Looks the medicine up by decimal-string ID, the same key form that handleList uses.
            if (medicineMap.get("" + newMedication.MedicineID) == null) {
                list.add(0, newMedication);
                List<Medication> tempList = new ArrayList<Medication>();
                tempList.add(newMedication);
                medicineMap.put("" + newMedication.MedicineID, tempList);
            }

            adapter.notifyDataSetChanged();
            MyApplication.getInstance().setMedication(null);
        }
        // This also runs before the first load returns, so the placeholder can show until
        // loadData's callback hides it.
        layoutNoTip.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);

    }

    /**
     * Renders list rows. Each row has a title part, shown for the first entry of each run of the
     * same MedicineID, and a content part with slot, dose and route, shown only when the entry has
     * a dose. Title rows carry the group actions: a tap adds a dose and a long press deletes the
     * whole group. Content rows carry edit and delete for a single entry.
     */
    class ListAdapter extends BaseAdapter {
        List<Medication> list;
        Context context;

        public ListAdapter(Context context, List<Medication> medications) {
            this.context = context;
            list = medications;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the ID, since entries carry no stable ID here.
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int i, View view, ViewGroup parent) {
            GroupViewHolder holder;
            // Inflates only when there is no recycled view, and caches the child views in a holder
            // kept as the view's tag.
            if (view == null) {
                holder = new GroupViewHolder();
                view = LayoutInflater.from(context).inflate(
                        R.layout.item_medication_new, null);
                holder.txt_medication = (TextView) view
                        .findViewById(R.id.txt_medication);
                holder.txt_delete = (TextView) view
                        .findViewById(R.id.txt_delete);
                holder.txt_edit = (TextView) view.findViewById(R.id.txt_edit);
                holder.txt_dosage = (TextView) view
                        .findViewById(R.id.txt_dosage);
                holder.txt_use = (TextView) view.findViewById(R.id.txt_use);
                holder.txt_title = (TextView) view.findViewById(R.id.txt_tltle);
                holder.layout_title = (LinearLayout) view
                        .findViewById(R.id.layout_title);
                holder.layout_content = (LinearLayout) view
                        .findViewById(R.id.layout_content);
                view.setTag(holder);
            } else {
                holder = (GroupViewHolder) view.getTag();
            }

            final Medication item = list.get(i);
            // Reset first because a recycled view may come from a title row; showTitle then sets
            // the final visibility.
            holder.layout_title.setVisibility(View.GONE);

            if (showTitle(i, holder, item)) {
                // Cleared on title rows so a recycled view does not keep another entry's edit or
                // delete handler. If this entry has a dose, the content branch below sets them
                // again.
                holder.txt_edit.setOnClickListener(null);
                holder.txt_delete.setOnClickListener(null);
                holder.layout_title.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        MyDialog dialog = new MyDialog(
                                MedicationManageActivity.this);
                        dialog.setPositiveButton(R.string.app_ok,
                                new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The group is looked up when OK is tapped, not when the
                                        // row was bound, so it reflects any adds or deletes made
                                        // since then.
                                        List<Medication> childListTemp = medicineMap
                                                .get(""
                                                        + item.MedicineID);
                                        // A medicine just picked and not yet given a dose is only
                                        // dropped from the local list; a group holding a saved
                                        // dose goes through the server delete first. Either way
                                        // its group entry goes, so the medicine can be added again.
                                        if (childListTemp.size() == 1 && childListTemp.get(0).Dosage == null) {
                                            list.remove(i);
                                            medicineMap.remove("" + item.MedicineID);
                                            notifyDataSetChanged();
                                        } else {
                                            // Deletes every entry of this medicine on the server
                                            // for the current user. The error callback is empty,
                                            // so on failure the list stays as it was.
                                            MedicationManager
                                                    .getInstance()
                                                    .deleteUserMedicineGroup(
                                                            item,
                                                            MyApplication
                                                                    .getInstance()
                                                                    .getCurrentUser(),
                                                            new AsyncRequest() {

                                                                @Override
                                                                public void RequestError(
                                                                        Object token,
                                                                        int requestCode,
                                                                        String error) {
                                                                }

                                                                @Override
                                                                public void RequestComplete(
                                                                        Object token,
                                                                        Object rspObj) {
                                                                    // Reads the medicine at the position captured at
                                                                    // bind time once the reply arrives, then drops every
                                                                    // list entry with that medicine ID. For example, IDs
                                                                    // [5, 5, 9] with i = 0 become [9].
                                                                    Medication temp = list
                                                                            .get(i);
                                                                    Iterator<Medication> iterator = list
                                                                            .iterator();
                                                                    while (iterator
                                                                            .hasNext()) {
                                                                        Medication s = iterator
                                                                                .next();
                                                                        if (s.MedicineID == temp.MedicineID) {
                                                                            iterator.remove();
                                                                        }
                                                                        notifyDataSetChanged();
                                                                    }
                                                                    // Removes the group key so onResume can add this
                                                                    // medicine again.
                                                                    medicineMap.remove("" + temp.MedicineID);

                                                                }
                                                            });

                                        }
                                    }
                                });
                        dialog.setNegativeButton(R.string.app_cancel,
                                null);
                        dialog.setMessage("确定删除？");
                        dialog.setTitle("请选择");
                        dialog.create(null);
                        dialog.showMyDialog();

                        return true;
                    }
                });

                // Tapping a title opens the dialog in add mode (isTitle true), which offers only
                // the time slots this medicine does not already use.
                holder.layout_title.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showEditDialog(item, i, true);
                    }
                });
            } else {
                // Non-title rows get no title handlers, which clears any left over from a recycled
                // title row.
                holder.layout_title.setOnClickListener(null);
                holder.layout_title.setOnLongClickListener(null);
            }

            holder.txt_title.setText(item.MedicineName);

            // Entries without a dose show only their title part.
            if (item.Dosage == null) {
                holder.layout_content.setVisibility(View.GONE);
            } else {
                holder.layout_content.setVisibility(View.VISIBLE);

                // Prefixing an empty string turns the looked-up label into text; the slot code is
                // the key, e.g. BGTID 13 shows the bedtime label.
                holder.txt_medication.setText(""
                        + mapBGTID.get(item.BGTID));
                // Dose and unit are joined with no space, e.g. Dosage "1.5" and Unit "mg" give
                // "1.5mg".
                holder.txt_dosage.setText(item.Dosage + item.Unit);
                holder.txt_use.setText("" + mapUseType.get(item.UseType));

                // A final copy so the delete callback can hide this row's title after the reply.
                final GroupViewHolder finalHolder = holder;

                holder.txt_delete.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MyDialog dialog = new MyDialog(
                                MedicationManageActivity.this);
                        dialog.setPositiveButton(R.string.app_ok,
                                new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Deletes this one entry on the server; the local list
                                        // changes only when the request completes.
                                        MedicationManager
                                                .getInstance()
                                                .delete(item,
                                                        MyApplication
                                                                .getInstance()
                                                                .getCurrentUser(),
                                                        new AsyncRequest() {


                                                            @Override
                                                            public void RequestError(
                                                                    Object token,
                                                                    int requestCode,
                                                                    String error) {
                                                            }

                                                            @Override
                                                            public void RequestComplete(
                                                                    Object token,
                                                                    Object rspObj) {
                                                                // Checked before the removal below, while the
                                                                // neighbours at i - 1 and i + 1 are still in place.
                                                                if (isGroupEmptyAfterDelete(i)) {
                                                                    finalHolder.layout_title
                                                                            .setVisibility(View.GONE);
                                                                }

                                                                // Removes the row by the position captured at bind
                                                                // time. It then removes the entry with the same UMID
                                                                // from its medicineMap group, so both structures
                                                                // stay in step.
                                                                list.remove(i);
                                                                List<Medication> childListTemp = medicineMap
                                                                        .get(""
                                                                                + item.MedicineID);
                                                                Iterator<Medication> iterator = childListTemp
                                                                        .iterator();
                                                                while (iterator
                                                                        .hasNext()) {
                                                                    Medication s = iterator
                                                                            .next();
                                                                    if (s.UMID == item.UMID) {
                                                                        iterator.remove();
                                                                    }
                                                                }
                                                                notifyDataSetChanged();
                                                            }

                                                        });
                                    }
                                });
                        dialog.setNegativeButton(R.string.app_cancel,
                                null);
                        dialog.setMessage("确定删除？");
                        dialog.setTitle("请选择");
                        dialog.create(null);
                        dialog.showMyDialog();
                    }
                });

                holder.txt_edit.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Edit mode: the dialog also offers this entry's own slot, and a confirmed
                        // change replaces the entry at this position.
                        showEditDialog(item, i, false);
                    }
                });
            }

            return view;
        }

        /**
         * Decides whether row i starts a group. Row 0 always does, and any other row does when its
         * MedicineID differs from the row before it. For IDs [5, 5, 9] the results are true,
         * false, true. It also sets the title's visibility to match.
         */
        private Boolean showTitle(int i, GroupViewHolder holder,
                                  final Medication item) {
            Boolean canShow = true;
            if (i == 0) {
                holder.layout_title.setVisibility(View.VISIBLE);
            } else {
                Medication itemPre = list.get(i - 1);

                if (item.MedicineID == itemPre.MedicineID) {
                    canShow = false;
                } else {
                    canShow = true;
                }

                holder.layout_title
                        .setVisibility(canShow ? View.VISIBLE : View.GONE);
            }

            return canShow;
        }

        /**
         * Child views of one row, looked up once when the row is inflated.
         */
        final class GroupViewHolder {
            LinearLayout layout_title, layout_content;
            TextView txt_medication, txt_delete, txt_edit, txt_dosage,
                    txt_use, txt_title;
        }

    }

    /**
     * Shows a three-wheel picker for time slot, dose and route. On OK it sends an add (flag 1,
     * from a title) or an edit (flag 2, from a row) to the server, and updates list and the group
     * on success. The slot wheel lists only slots that no entry of this medicine uses, and in edit
     * mode the entry's own slot is put back. If no slot is free before that step, the method
     * returns without showing anything, in either mode.
     */
    @SuppressLint("InflateParams")
    private void showEditDialog(final Medication item, final int position,
                                final Boolean isTitle) {

        // Doses are fixed strings and are stored as the chosen text; rightCodes[n] is the route
        // code for the label rightStrs[n].
        final String[] middleStrs = {"0.5", "1", "1.5", "2", "2.5", "3"};
        final int[] rightCodes = {1, 2, 3, 4,};
        final String[] rightStrs = {mapUseType.get(1) + "", mapUseType.get(2) + "",
                mapUseType.get(3) + "", mapUseType.get(4) + ""};

        MyDialog myDialog = new MyDialog(this);

        View viewContent = LayoutInflater.from(this).inflate(
                R.layout.dialog_three_wheelview, null);
        final WheelView left = (WheelView) viewContent.findViewById(R.id.left);
        final WheelView middle = (WheelView) viewContent.findViewById(R.id.middle);
        final WheelView right = (WheelView) viewContent.findViewById(R.id.right);
        final List<Integer> slotKeys = new ArrayList<Integer>();
        // A fresh copy of the slot table, so striking out taken slots leaves mapBGTID unchanged.
        Map freeSlots = new HashMap();
        freeSlots.put(2, "早餐前");
        freeSlots.put(4, "早餐后");
        freeSlots.put(6, "午餐前");
        freeSlots.put(8, "午餐后");
        freeSlots.put(10, "晚餐前");
        freeSlots.put(12, "晚餐后");
        freeSlots.put(13, "睡前");
        freeSlots.put(14, "夜晚");

        // Also stores the group in the childList field, which the OK callback below updates; it is
        // the same list object that medicineMap holds.
        childList = medicineMap.get("" + item.MedicineID);
        for (Medication existing : childList) {

            // Strikes out each slot this medicine already uses, e.g. entries at slots 2 and 10
            // leave six of the eight.
            freeSlots.remove(existing.BGTID);
        }

        if (freeSlots.size() != 0) {
            if (!isTitle) {// 如果是编辑，药的时间应该是多一个
                // Puts back the edited entry's own slot so the wheel can keep it; an add from a
                // title gets no such slot.
                freeSlots.put(item.BGTID, mapBGTID.get(item.BGTID));
            }

            String[] strs = new String[freeSlots.size()];

            // The keys are collected in the map's iteration order, and the labels below are built
            // in that same order. Left-wheel index n therefore maps to slot slotKeys.get(n).
            Set set = freeSlots.keySet();
            for (Iterator it = set.iterator(); it.hasNext(); ) {
                slotKeys.add((Integer) it.next());
            }
            int key = 0;
            for (int i = 0; i < freeSlots.size(); i++) {
                key = slotKeys.get(i);
                strs[i] = (String) freeSlots.get(key);
            }

            left.setAdapter(new ArrayWheelAdapter<String>(strs));

            middle.setAdapter(new ArrayWheelAdapter<String>(middleStrs));
            right.setAdapter(new ArrayWheelAdapter<String>(rightStrs));

            left.setDefaultItemWidth(300);
            left.setDefaultItemHeight(100);
            middle.setDefaultItemWidth(300);
            middle.setDefaultItemHeight(100);
            right.setDefaultItemWidth(300);
            right.setDefaultItemHeight(100);

            // All three wheels share one item size and the text size that UtilityBase gives for
            // this device.
            int textSize = UtilityBase.getTextNumberSize(this);
            left.TEXT_SIZE = textSize;
            middle.TEXT_SIZE = textSize;
            right.TEXT_SIZE = textSize;

            // Whenever the route wheel stops, the dose wheel gets a new adapter over the same six
            // doses, whichever route is selected.
            right.addScrollingListener(new OnWheelScrollListener() {

                @Override
                public void onScrollingStarted(WheelView wheel) {

                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    if (right.getCurrentItem() == 0)
                        middle.setAdapter(new ArrayWheelAdapter<String>(middleStrs));
                    else {
                        middle.setAdapter(new ArrayWheelAdapter<String>(middleStrs));
                    }
                }
            });

            myDialog.setPositiveButton(R.string.app_ok, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Builds a new entry instead of changing item, copying its identity fields and
                    // taking slot, dose and route from the wheels' current positions. For example,
                    // left at 0, middle at 2 and right at 1 give slot slotKeys.get(0), dose "1.5"
                    // and route code 2.
                    final Medication medication = new Medication();
                    medication.UMID = item.UMID;
                    medication.MedicineID = item.MedicineID;
                    medication.MedicineName = item.MedicineName;
                    medication.Producer = item.Producer;
                    medication.Unit = item.Unit;
                    medication.BGTID = slotKeys.get(left.getCurrentItem());
                    medication.Dosage = middleStrs[middle.getCurrentItem()];
                    medication.UseType = rightCodes[right.getCurrentItem()];
                    int flag;
                    if (!isTitle) {// 只有为标题的时候，是新增，否则就是编辑
                        flag = 2;
                    } else {
                        flag = 1;
                    }

                    // The error callback is empty, so a failed request changes nothing locally.
                    MedicationManager.getInstance().submit(medication,
                            MyApplication.getInstance().getCurrentUser(), flag,
                            new AsyncRequest() {

                                @Override
                                public void RequestError(Object token,
                                                         int requestCode, String error) {

                                }

                                @Override
                                public void RequestComplete(Object token,
                                                            Object rspObj) {
                                    if (flag == 1) {
                                        // The server's new UMID is read from the reply so later
                                        // edits and deletes can match this entry by UMID. The
                                        // entry is inserted at the title's position, so it becomes
                                        // the group's first row and carries the title. It also
                                        // goes to the front of childList.
                                        medication.UMID = ((JSONObject) rspObj)
                                                .optInt("UMID");
                                        list.add(position, medication);
                                        childList.add(0, medication);
                                        medicineMap
                                                .put("" + item.MedicineID,
                                                        childList);
                                    } else {
                                        // Replaces the row in place, then swaps the old entry in
                                        // childList, found by UMID, for the new one, which is
                                        // appended at the end of the group. If no entry matches,
                                        // only list changes.
                                        list.set(position, medication);
                                        if (getChildItem(childList, item) != null) {
                                            childList.remove(getChildItem(
                                                    childList, item));
                                            childList.add(medication);
                                            medicineMap
                                                    .put("" + item.MedicineID,
                                                            childList);
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            });
                }
            });
            myDialog.addView(viewContent);
            myDialog.setTitle("请选择");
            myDialog.setNegativeButton(R.string.cancelok, null);
            myDialog.create(null);
            myDialog.showMyDialog();
        }

    }

    /**
     * Fetches the user's entries; with no signed-in user it only shows a toast. On success the
     * reply's ListInfo array is parsed, list is refilled in place and handleList rebuilds the
     * groups. An empty reply leaves list and the placeholder as they were. A parse error, such as
     * a missing ListInfo array, is caught and printed.
     */
    private void loadData() {
        if (MyApplication.getInstance().getCurrentUser() == null) {
            UIHelper.showToast(getApplicationContext(), "请先登录");
        } else {
            AsyncRequest request = new AsyncRequest() {

                @Override
                public void RequestError(Object token, int requestCode,
                                         String error) {

                }

                @Override
                public void RequestComplete(Object token, Object rspObj) {
                    try {
                        ArrayList<Medication> dataList = new ArrayList<Medication>();
                        JSONArray array = ((JSONObject) rspObj)
                                .optJSONArray("ListInfo");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = (JSONObject) array.get(i);
                            Medication medication = new Medication();
                            // optString returns text rather than null when Dosage is absent, so
                            // loaded entries always show their content part.
                            medication.Dosage = item.optString("Dosage");
                            medication.UMID = item.optInt("UMID");
                            medication.MedicineName = item.optString("MedicineName");
                            medication.Producer = item.optString("Producer");
                            medication.MedicineID = item.optInt("MedicineID");
                            medication.BGTID = item.optInt("BGTID");
                            medication.Unit = item.optString("Unit");
                            medication.UseType = item.optInt("UseType");
                            dataList.add(medication);
                            // Records each medicine ID once, in first-seen order, for handleList.
                            if (!medicineIdList.contains(medication.MedicineID)) {
                                medicineIdList.add(medication.MedicineID);
                            }
                        }
                        if (dataList.size() > 0) {
                            layoutNoTip.setVisibility(View.GONE);
                            list.clear();
                            // Cleared and refilled rather than reassigned, because the adapter
                            // holds this list object.
                            list.addAll(new ArrayList<Medication>(dataList));
                            adapter.notifyDataSetChanged();
                            // Runs only after list holds the new data, since the groups are built
                            // from list.
                            handleList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            MedicationManager.getInstance().loadData(request,
                    MyApplication.getInstance().getCurrentUser());
        }

    }

    /**
     * Rebuilds medicineMap with one fresh list per ID in medicineIdList, holding that medicine's
     * entries in list order. For example, IDs [5, 9] over entries [5a, 9a, 5b] give "5" mapped to
     * [5a, 5b] and "9" mapped to [9a]. Keys for other IDs are left as they were.
     */
    private void handleList() {
        for (Integer MedicineID : medicineIdList) {
            List<Medication> newList = new ArrayList<Medication>();

            for (Medication tempM : list) {
                if (tempM.MedicineID == MedicineID.intValue()) {
                    newList.add(tempM);
                }
            }
            medicineMap.put("" + MedicineID, newList);

        }

    }

    /**
     * Returns the first entry whose UMID equals medication's, or null when none does; the edit
     * callback uses it to find the entry to replace.
     */
    private Medication getChildItem(List<Medication> list, Medication medication) {
        Medication result = null;
        for (Medication tempM : list) {
            if (tempM.UMID == medication.UMID) {
                result = tempM;
                break;
            }
        }

        return result;

    }

    /**
     * 判断删除该项后所在组是否为空
     */
    private Boolean isGroupEmptyAfterDelete(int i) {
        // Compares MedicineName, not the ID, with the neighbours at i - 1 and i + 1 while row i is
        // still in list. The group ends up empty only when neither neighbour shares its name. For
        // names [A, A, B], i = 1 gives false and i = 2 gives true, and a one-row list gives true.
        Boolean groupEmpty = true;
        if (i == 0) {
            if (list.size() > 1) {
                if (list.get(1).MedicineName
                        .equals(list.get(i).MedicineName)) {
                    groupEmpty = false;
                } else {
                    groupEmpty = true;
                }
            } else {
                groupEmpty = true;
            }
        } else if (i == list.size() - 1) {
            if (list.get(i - 1).MedicineName
                    .equals(list.get(i).MedicineName)) {
                groupEmpty = false;
            } else {
                groupEmpty = true;
            }
        } else {
            if ((list.get(i - 1).MedicineName.equals(list.get(i).MedicineName))
                    || (list.get(i + 1).MedicineName
                    .equals(list.get(i).MedicineName))) {
                groupEmpty = false;
            } else {
                groupEmpty = true;
            }
        }

        return groupEmpty;
    }

    @Override
    public void onTopbarLeftLayoutSelected() {
        // The top bar's back button closes the screen the same way the system back key does.
        finish(true);
    }

}
