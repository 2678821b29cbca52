/*
 * Searches medicines by name and lets the user pick one. init takes the keyword from the
 * Medication intent extra, puts it in the text field and starts the search right away. The
 * response refills the shared list that the adapter displays. Tapping a result stores that
 * Medication on MyApplication and closes the screen, and an empty keyword shows a toast without
 * sending any request.
 */
package com.welsanex.app.fun.usercenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.core.lib.application.BaseFragmentActivity;
import com.core.lib.core.ApiClient;
import com.core.lib.core.AsyncRequest;
import com.core.lib.utils.main.UIHelper;
import com.welsanex.app.application.MyApplication;
import com.welsanex.app.model.Medication;
import com.welsanex.app.utils.Const;
import com.welsanex.bloodGlucose.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchMedicationActivity extends BaseFragmentActivity {
	private EditText edtMedication;
	/**
	 * Result list shared with the adapter. It is refilled in place, so notifyDataSetChanged is
	 * enough to show the new rows.
	 */
	private List<Medication> list = new ArrayList<Medication>();
	private ListAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_medication);
		init();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void init() {
		// Stays null when the extra is absent, which leaves the field empty and makes loadData
		// show its empty-name toast.
		String content = null;
		if(getIntent() != null){
			content = getIntent().getStringExtra("Medication");
		}
		edtMedication = (EditText) findViewById(R.id.edt_medication);
		edtMedication.setText(content);
		
		View back = findViewById(R.id.layout_left);
		back.setOnClickListener(listener);
		
		loadData();
		
		ListView listView  = (ListView) findViewById(R.id.listView);
		this.adapter = new ListAdapter(getApplicationContext(),list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View child, int position,long id) {
				// list is the same instance the adapter shows, so the tapped position selects the
				// matching Medication.
				MyApplication.getInstance().setMedication(list.get(position));
				SearchMedicationActivity.this.finish();
			}
		});
		
	}

	private void loadData(){
		if(TextUtils.isEmpty(edtMedication.getText())){// 药名不能为空
			UIHelper.showToast(getApplicationContext(), "药名不能为空");
		}else{
			try {
				// The request body is a map holding one JSON object under "ht", which carries the
				// device id, the application id and the keyword.
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject ht = new JSONObject();
				ht.put("DeviceID", Const.DEVICEID);
				ht.put("ApplicationID", Const.APPLICATIONID);
				ht.put("Keyword", edtMedication.getText().toString());
				map.put("ht", ht);
				String url = "http://api.service.example/medicine/searchMedicine";
				ApiClient.post(url, map, null, new AsyncRequest() {
					@Override
					public void RequestComplete(Object model, Object data) {
						try {
							// The response is handled as an already parsed JSONObject. Each
							// ListInfo entry becomes a Medication, and optInt and optString turn
							// missing fields into 0 or an empty string.
							JSONObject jData =(JSONObject) data;
							ArrayList<Medication> dataList = new ArrayList<Medication>();
							JSONArray jsonArray = jData.optJSONArray("ListInfo");
							// When ListInfo is absent, optJSONArray returns null and this loop
							// throws. The catch below logs the error and the list stays unchanged.
							for (int position = 0; position < jsonArray.length(); position++) {
								JSONObject json = (JSONObject) jsonArray.get(position);
								Medication medication = new Medication();
								medication.MedicineID = json.optInt("MedicineID");
								medication.MedicineName = json.optString("MedicineName");
								medication.Producer = json.optString("Producer");
								medication.UMID = json.optInt("UMID");
								dataList.add(medication);
							}
							// An empty result keeps the previous rows on screen and only shows a
							// toast.
							if(dataList.size()>0){
								list.clear();
								list.addAll(dataList);
								adapter.notifyDataSetChanged();
							}else{
								UIHelper.showToast(getApplicationContext(), "没搜索到此类药品");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void RequestError(Object model, int errorId, String errorMessage) {
					}
				},"", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_left:
				SearchMedicationActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
	 /**
	  * Adapter over the activity's result list that shows each medicine's name. getItemId simply
	  * returns the position.
	  */
	 class ListAdapter extends BaseAdapter{
		Context context;
		List<Medication> list; 
		public ListAdapter(Context context,List<Medication> list){
			this.context = context;
			this.list = list;
		}
		 @Override
			public int getCount() {
				return list.size();
			}
	
			@Override
			public Object getItem(int position) {
				return list.get(position);
			}
	
			@Override
			public long getItemId(int position) {
				return position;
			}
			@SuppressLint("InflateParams") 
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				GroupViewHolder holder = null;
				// Inflates a row only when no recycled view is passed in. The holder kept in the
				// view's tag lets a reused row skip findViewById.
				if (convertView == null) {
					holder = new GroupViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_medication_search, null);
					holder.txt_medication = (TextView) convertView.findViewById(R.id.txt_medication);
					convertView.setTag(holder);
				} else {
					holder = (GroupViewHolder) convertView.getTag();
				}
				Medication medication = list.get(position);
				holder.txt_medication.setText(medication.MedicineName);
				return convertView;
			}
			
			final class GroupViewHolder {
				TextView txt_title;
				TextView txt_medication;
			}
	}
}
