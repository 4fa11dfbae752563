/*
 * Lets the user search knowledge articles by keyword, offers server-supplied hot words as one-tap
 * searches, and opens a doctor page fetched from the server. On create, bindViews wires the views
 * and SearchHotWordsTask fills hotWords, then showHotWords picks the ViewSwitcher child. A search
 * from the button, the search layout or a hot-word tap runs SearchKnowledgeTask. Its onPreExecute
 * sets isLoading and empties the old list through showLoading, and its onPostExecute stores
 * results before showResults and bindResultList rebuild the KnowledgeAdapter. fromHotWord and
 * searchKeyword record whether the shown results came from a hot word, so onItemClick can pass
 * that word on to KnowledgeDetailActivity.
 */
package com.wellarix.smartpregnancy.activity.springrain;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alibaba.fastjson.JSON;
import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseActivity;
import com.wellarix.smartpregnancy.activity.knowledge.KnowledgeDetailActivity;
import com.wellarix.smartpregnancy.adapter.KnowledgeAdapter;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.net.DoctorBean;
import com.wellarix.smartpregnancy.entity.net.KnowledgeListDateBean;
import com.wellarix.smartpregnancy.entity.net.KnowledgeListResBean;
import com.wellarix.smartpregnancy.entity.net.SearchHotWordsBean;
import com.wellarix.smartpregnancy.entity.net.SearchHotWordsResBean;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.utils.StatusBarUtil;
import com.wellarix.smartpregnancy.widget.DialogHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchHelpOnLineActivity extends BaseActivity implements
		AdapterView.OnItemClickListener , TextWatcher{

	private Button backButton, searchButton , findDoctorsButton;	
	private EditText searchInput;
	private GridView hotWordsGrid;
	private ViewSwitcher viewSwitcher;	
	/**
	 * Hot words from the last successful hot-word request; null until then, and not reassigned
	 * when the request fails.
	 */
	private List<SearchHotWordsBean> hotWords;	
	private ListView resultList;
	private HotWordsAdapter hotWordsAdapter;
	private KnowledgeAdapter knowledgeAdapter;
	/**
	 * Articles from the last successful search. showLoading empties this same list in place, so
	 * after one success a failed search leaves it empty rather than null.
	 */
	private List<KnowledgeListDateBean> results;
	private ProgressBar loadingBar;
	private LinearLayout searchFailedLayout;
	private Button clearButton;
	private LinearLayout searchLayout;
	/**
	 * True while the shown results come from a tapped hot word; cleared by the search button and
	 * by a failed hot-word search.
	 */
	private boolean fromHotWord = false;
	/**
	 * The tapped hot word, sent as the "name" extra to the detail page while fromHotWord is set;
	 * emptied whenever fromHotWord is cleared.
	 */
	private String searchKeyword;
	

	/**
	 * Fetches the hot-word list once, from onCreate, behind a loading dialog.
	 */
	public class SearchHotWordsTask extends AsyncTask<Void, Void, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			Object result = WellarixApi.searchKeyWord(null,
					SearchHelpOnLineActivity.this);
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			DialogHelper.dismissLoadingDialog();
			if (result != null && result instanceof SearchHotWordsResBean) {
				SearchHotWordsResBean res = (SearchHotWordsResBean) result;
				// A return_code of "0" means success; any other code shows return_message and
				// keeps the previous hotWords.
				if (res.return_code.equals("0")) {
					List<SearchHotWordsBean> resList = res.return_data;
					hotWords = resList;
				} else {
					showToast(res.return_message);
				}
			} else {
				showToast((String) result);
			}			
			// Runs after success and failure alike, so with no words at all the second
			// ViewSwitcher child is shown.
			showHotWords();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogHelper.showLoadingWithTimeout(
					SearchHelpOnLineActivity.this, "请稍等",
					R.layout.custom_dialog_loading);
		}

	}

	/**
	 * Runs one keyword search; only keyword[0] is read, and the user id comes from the saved login
	 * info.
	 */
	public class SearchKnowledgeTask extends AsyncTask<String, Void, Object> {		

		@Override
		protected Object doInBackground(String... keyword) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			UserLoginInfo user = LoginPrefs
					.getLoginInfo(SearchHelpOnLineActivity.this);
			pairs.add(new BasicNameValuePair("uid", user.id));
			pairs.add(new BasicNameValuePair("key_word", keyword[0]));
			Object result = WellarixApi.getSearchList(pairs,
					SearchHelpOnLineActivity.this);
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);			
			if (result != null && result instanceof KnowledgeListResBean) {
				KnowledgeListResBean res = (KnowledgeListResBean) result;
				// On success the new list replaces results; on failure results keeps whatever
				// showLoading left, which is null before any success.
				if (res.return_code.equals("0")) {
					List<KnowledgeListDateBean> resList = res.return_data;
					results = resList;
				} else {
					showToast(res.return_message);
					// Drops the hot-word context after a failed hot-word search, so a later
					// article tap is not tagged with that word.
					if(fromHotWord){
						fromHotWord = false;
						searchKeyword = "";
					}
				}
			} else {
				showToast((String) result);
				if(fromHotWord){
					fromHotWord = false;
					searchKeyword = "";
				}
			}
			showResults();
			// Cleared only after the UI update; until then search() ignores new requests.
			isLoading = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			// Set on the UI thread before doInBackground starts, so a second search tap in between
			// is rejected by search().
			isLoading = true;
			showLoading();
		}
	}	

	/**
	 * Grid adapter over the list it is given; showHotWords creates a new one each time the words
	 * are shown.
	 */
	private class HotWordsAdapter extends BaseAdapter {

		private List<SearchHotWordsBean> words;
		private Context context;

		public HotWordsAdapter(List<SearchHotWordsBean> words, Context context) {
			this.words = words;
			this.context = context;
		}

		@Override
		public int getCount() {
			return words.size();
		}

		@Override
		public Object getItem(int position) {
			return words.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// getCount is zero for an empty list, so this branch covers every position the grid
			// asks for.
			if (words.size() > 0) {
				final SearchHotWordsBean hotWord = words.get(position);				
				HotWordViewHolder holder;				
				// A row is inflated only when no recycled view is given; the holder kept in its
				// tag saves repeated findViewById calls.
				if (convertView == null) {
					convertView = ((LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.hot_words_item, parent, false);
					holder = new HotWordViewHolder();
					holder.label = (TextView) convertView
							.findViewById(R.id.tv_hot_word);
					
					convertView.setTag(holder);
				} else {					
					holder = (HotWordViewHolder) convertView.getTag();
				}
				holder.label.setText(hotWord.key_word);
				// A new listener is set on every bind, so a recycled label searches for the word
				// at its current position.
				holder.label.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Starts the search directly instead of through search(), so the keyboard
						// stays up and the isLoading check there does not apply.
						SearchKnowledgeTask task = new SearchKnowledgeTask();
						task.execute(hotWord.key_word);
						// setText fires afterTextChanged, which shows the clear button; the
						// selection puts the cursor after the word.
						searchInput.setText(hotWord.key_word);
						searchInput.setSelection(hotWord.key_word.length());
						// Although set after execute, this is already true when onPostExecute
						// runs, because that callback is posted to the UI thread after this click
						// handler returns.
						fromHotWord = true;
						searchKeyword = hotWord.key_word;
						MobclickAgent.onEvent(SearchHelpOnLineActivity.this,  "Search_LabelClick");
					}
				});
			}

			return convertView;
		}

		private class HotWordViewHolder {
			TextView label;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_search_help_online);
		StatusBarUtil.setColor(this, Color.parseColor("#FF94A3"), 40);
		// bindViews has to come first, since the hot-word task's callbacks use the grid and
		// switcher it looks up.
		bindViews();	
		loadHotWords();
	}

	/**
	 * 加载热词
	 */
	private void loadHotWords() {
		new SearchHotWordsTask().execute();
	}

	/**
	 * Looks up the views and registers the activity itself as click, item-click and text-change
	 * handler.
	 */
	private void bindViews() {
		backButton = (Button) findViewById(R.id.btn_back);		
		clearButton = (Button) findViewById(R.id.btn_clear);
		searchLayout = (LinearLayout) findViewById(R.id.ll_search);
		searchButton = (Button) findViewById(R.id.btn_search);
		findDoctorsButton = (Button) findViewById(R.id.btn_find_doctors);
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);	
		clearButton.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		findDoctorsButton.setOnClickListener(this);
		searchInput = (EditText) findViewById(R.id.edt_search);
		loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
		searchFailedLayout = (LinearLayout) findViewById(R.id.ll_search_fail);
		resultList = (ListView) findViewById(R.id.lv_knowledge_search_list);
		resultList.setOnItemClickListener(this);
		hotWordsGrid = (GridView) findViewById(R.id.gdv_hot_words);	
		searchInput.addTextChangedListener(this);
		// Hides the clear button when an edit starts at index 0. Watchers get onTextChanged before
		// any afterTextChanged, so typing a first character hides it here and the activity's
		// afterTextChanged shows it again because the length is 1.
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				if(start == 0){
					clearButton.setVisibility(View.INVISIBLE);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		searchInput.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SearchHelpOnLineActivity.this,  "Search_InputClick");
				
			}
		});
		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher);
		// Starts on the first child before the hot words arrive.
		viewSwitcher.setDisplayedChild(0);
	}

	/**
	 * 加载中
	 */
	private void showLoading() {
		if(results != null && knowledgeAdapter != null){
			results.clear();			
			knowledgeAdapter.notifyDataSetChanged();
		}	
		searchFailedLayout.setVisibility(View.GONE);
		clearButton.setVisibility(View.GONE);
		loadingBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示结果
	 */
	private void showResults() {
		clearButton.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
		hotWordsGrid.setVisibility(View.GONE);
		if (results == null || results.size() == 0) {
			searchFailedLayout.setVisibility(View.VISIBLE);
		}else{
			searchFailedLayout.setVisibility(View.GONE);
		}
		
				
		bindResultList();
	}

	/**
	 * 显示热词
	 */
	private void showHotWords() {
		if (hotWords != null && hotWords.size() > 0) {
			viewSwitcher.setDisplayedChild(0);
			hotWordsAdapter = new HotWordsAdapter(hotWords, this);
			hotWordsGrid.setAdapter(hotWordsAdapter);
		} else {
			viewSwitcher.setDisplayedChild(1);
		}
	}

	/**
	 * With null results nothing is bound; otherwise a new KnowledgeAdapter wraps the same list
	 * that showLoading later clears.
	 */
	private void bindResultList() {
		if(results == null){
			return;
		}
		hotWordsGrid.setVisibility(View.GONE);		
		resultList.setVisibility(View.VISIBLE);
		knowledgeAdapter = new KnowledgeAdapter(this, results);
		resultList.setAdapter(knowledgeAdapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_back:
			AppActivityStack.getInstance().finishActivity(this);
			overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
			break;		
		// Falls through to ll_search: both reset the hot-word context and run search().
		case R.id.btn_search:
			
		case R.id.ll_search:
			fromHotWord = false;
			searchKeyword = "";
			search();
			break;	
		case R.id.btn_clear:
			// setText fires afterTextChanged, which sets the button GONE; the next line then
			// leaves it INVISIBLE.
			searchInput.setText("");
			clearButton.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_find_doctors:			
			// Asks the server for a doctor page with the base parameters plus uid. A "0" code with
			// a non-empty doctor_url opens SpringRainFindDoctorActivity; every other outcome shows
			// a toast.
			new AsyncTask<Void, Void, Object>() {

				@Override
				protected Object doInBackground(Void... params) {
					UserLoginInfo user = LoginPrefs
							.getLoginInfo(SearchHelpOnLineActivity.this);
					List<NameValuePair> headerParams =  CommonUtils.getBaseParams();					
					headerParams.add(new BasicNameValuePair("uid", user.id));
					Object result = WellarixApi.askOrLookDoctor(SearchHelpOnLineActivity.this, headerParams, false);
					return result;
				}
				
				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					DialogHelper.dismissLoadingDialog();
					if (result != null) {
						if (result instanceof DoctorBean) {
							DoctorBean dBean = (DoctorBean) result;
							DoctorBean.Doctor ddBean = dBean.return_data;
							if ("0".equals(dBean.return_code) && ddBean != null) {
								String url = ddBean.doctor_url;
								if (!TextUtils.isEmpty(url)) {
									Intent intent = new Intent();
									intent.putExtra(
											"com.wellarix.smartpregnancy.net.thirdPartyImport.SpringRainReleated.SPRING_RAIN_SUCCEED",
											url);
									// false makes the target activity show its second title.
									intent.putExtra("source", false);
									intent.setClass(
											SearchHelpOnLineActivity.this,
											SpringRainFindDoctorActivity.class);
									startActivity(intent);
								} else {
								
									showToast("请求失败, 请稍后再试");
								}
							} else {
								showToast(dBean.return_message);
							}
						} else {					
							showToast("请求失败, 请稍后再试");
						}
					} else {				
						showToast("请求失败, 请稍后再试");
					}
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					DialogHelper.showLoadingWithTimeout(
							SearchHelpOnLineActivity.this, "请稍等",
							R.drawable.loading_dialog);
				}

			}.execute();
			MobclickAgent.onEvent(this,  "Search_FindDoctorClick");
			break;
		default:
			break;
		}
	}

	/**
	 * Trims the input, so "  abc " searches for "abc" and blank input only shows a toast; requests
	 * are ignored while a search is loading.
	 */
	private void search() {
		String keyword = searchInput.getText().toString().trim();
		if(TextUtils.isEmpty(keyword)){
			showToast("请输入查询关键字");
			return;
		}
		if (isLoading)
			return;
		hideKeyboard();
		SearchKnowledgeTask task = new SearchKnowledgeTask();
		task.execute(keyword);
	}

	/**
	 * Needs the focused view's window token; with nothing focused the keyboard is left as it is.
	 */
	private void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = this.getCurrentFocus();
		if(view != null){
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Marks the bean as read and raises clicks_no on the list's own object, which onStart
		// redraws on return. The JSON extra is built first, so a count of 5 travels as 5 while the
		// list shows 6.
		KnowledgeListDateBean dateBean = (KnowledgeListDateBean) resultList.getItemAtPosition(position);
		Intent intent = new Intent(this, KnowledgeDetailActivity.class);
		intent.putExtra("url", dateBean.view_url);
		intent.putExtra("id", dateBean.id);
		intent.putExtra("obj", JSON.toJSONString(dateBean));		
		if(fromHotWord){
			intent.putExtra("name", searchKeyword);
		}
		dateBean.isLook = true;
		dateBean.clicks_no++;
		startActivity(intent);
		MobclickAgent.onEvent(this,  "Search_ArticleClick");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume to time this page in the analytics library.
		MobclickAgent.onPageEnd("SearchHelpOnLineActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchHelpOnLineActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(knowledgeAdapter != null){
			knowledgeAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The clear button is shown for any text and GONE when the field is empty.
		if(s.length() > 0){
			clearButton.setVisibility(View.VISIBLE);
		}else{			
			clearButton.setVisibility(View.GONE);
		}
		
	}

	

	
}
