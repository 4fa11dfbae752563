/*
 * Keeps a local copy of knowledge articles. Saves, full replacement, lookups and deletes go
 * through LitePal's KnowledgeListDateDB model and match on knowledgeId. getCount and
 * queryAllEntities instead read the knowledgelist table of a separate SQLite file through
 * KnowledgeListDbHelper, which open must create first. queryAll copies each stored model back into
 * a KnowledgeListDateBean field by field.
 */
package com.wellarix.smartpregnancy.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.db.KnowledgeListDateDB;
import com.wellarix.smartpregnancy.entity.net.KnowledgeListDateBean;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class KnowledgeListDao {
	/**
	 * Created by open and used by close. getCount and queryAllEntities swallow the failure when
	 * open has not run and return 0 or an empty list.
	 */
	private KnowledgeListDbHelper dbHelper;

	public KnowledgeListDao(Context context){
	}
	
	private String getCurrentUserId() {
		UserLoginInfo userLoginInfo = LoginPrefs.getLoginInfo(ResourceUtils.getAppContext());
		return userLoginInfo.id;
	}

	public void open(){
		dbHelper = new KnowledgeListDbHelper(ResourceUtils.getAppContext(), 1);
	}

	public boolean exists(String id) {
		// True when at least one stored row carries this knowledge id.
		List<KnowledgeListDateDB> list = LitePal.where("knowledgeId =?",id).find(KnowledgeListDateDB.class);
		if(list.size()>0){
			return true;
		}
		return false;
	}

	/**
	 * 单独保存一个知识库
	 */
	public void save(KnowledgeListDateBean mKnowledgeListItemBean) {
		KnowledgeListDateDB knowledgeListDateDB = new KnowledgeListDateDB();
		// The bean's id goes into knowledgeId, not the model's own key. save() inserts a new
		// object each time, so saving an id already stored adds a duplicate unless exists is
		// checked first.
		knowledgeListDateDB.setClassId(mKnowledgeListItemBean.class_id)
				.setBrief(mKnowledgeListItemBean.brief)
				.setTitle(mKnowledgeListItemBean.title)
				.setDisplayImage(mKnowledgeListItemBean.display_image)
				.setClicksNo(mKnowledgeListItemBean.clicks_no)
				.setVersionNo(mKnowledgeListItemBean.version_no)
				.setViewUrl(mKnowledgeListItemBean.view_url)
				.setKnowledgeId(mKnowledgeListItemBean.id)
				.setCreateTime(mKnowledgeListItemBean.create_time);
		knowledgeListDateDB.setContent(mKnowledgeListItemBean.content);

		knowledgeListDateDB.save();

	}

	/**
	 * 同步全部知识库
	 */
	public void replaceAll(List<KnowledgeListDateBean> knowledgeListDataList) {

		// Clears every stored article before inserting, so the table ends up holding exactly the
		// given list. A null or empty list leaves it empty.
		LitePal.deleteAll(KnowledgeListDateDB.class);
		if (knowledgeListDataList!=null&&knowledgeListDataList.size()>0){
			for (KnowledgeListDateBean mKnowledgeListItemBean:knowledgeListDataList
				 ) {

				KnowledgeListDateDB knowledgeListDateDB = new KnowledgeListDateDB();
				knowledgeListDateDB.setClassId(mKnowledgeListItemBean.class_id)
						.setBrief(mKnowledgeListItemBean.brief)
						.setTitle(mKnowledgeListItemBean.title)
						.setDisplayImage(mKnowledgeListItemBean.display_image)
						.setClicksNo(mKnowledgeListItemBean.clicks_no)
						.setVersionNo(mKnowledgeListItemBean.version_no)
						.setViewUrl(mKnowledgeListItemBean.view_url)
						.setKnowledgeId(mKnowledgeListItemBean.id)
						.setCreateTime(mKnowledgeListItemBean.create_time);
				knowledgeListDateDB.setContent(mKnowledgeListItemBean.content);

				knowledgeListDateDB.save();
			}
		}
	}

	public void close(){
		dbHelper.close();
	}

	public void deleteAll() {
		LitePal.deleteAll(KnowledgeListDateDB.class);
	}

	/**
	 * 全部查询
	 */
	public ArrayList<KnowledgeListDateBean> queryAll() {
		ArrayList<KnowledgeListDateBean> list = new ArrayList<KnowledgeListDateBean>();

		// An empty table gives an empty list, and the loop below is skipped.
		List<KnowledgeListDateDB> knowledgeListDateDBS = LitePal.findAll(KnowledgeListDateDB.class);

		if (knowledgeListDateDBS!=null&&knowledgeListDateDBS.size()>0){
			for (KnowledgeListDateDB mKnowledgeListItemBean:knowledgeListDateDBS) {

				KnowledgeListDateBean knowledgeListDateBean = new KnowledgeListDateBean();
				// knowledgeId maps back to the bean's id, reversing the mapping in save.
				knowledgeListDateBean.id = mKnowledgeListItemBean.getKnowledgeId();
				knowledgeListDateBean.class_id = mKnowledgeListItemBean.getClassId();
				knowledgeListDateBean.title = mKnowledgeListItemBean.getTitle();
				knowledgeListDateBean.display_image = mKnowledgeListItemBean.getDisplayImage();
				knowledgeListDateBean.brief = mKnowledgeListItemBean.getBrief();
				knowledgeListDateBean.content = mKnowledgeListItemBean.getContent();
				knowledgeListDateBean.create_time = mKnowledgeListItemBean.getCreateTime();
				knowledgeListDateBean.clicks_no = mKnowledgeListItemBean.getClicksNo();
				knowledgeListDateBean.version_no = mKnowledgeListItemBean.getVersionNo();
				knowledgeListDateBean.view_url = mKnowledgeListItemBean.getViewUrl();

				list.add(knowledgeListDateBean);
			}
		}

		return list;
	}

	/**
	 * 根据id删除单个知识库
	 */
	public void deleteByKnowledgeId(String knowledgeId) {

		// Deletes every row with this id, so duplicates left by repeated save calls all go.
		List<KnowledgeListDateDB> list = LitePal.where("knowledgeId =?",knowledgeId).find(KnowledgeListDateDB.class);
		for (KnowledgeListDateDB f :
				list) {
			f.delete();
		}

	}

	public int getCount(){
		int count = 0;
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// Counts rows of the helper's table by loading them into a cursor. Any exception,
			// including open not having run, leaves count at 0 with nothing logged.
			Cursor cursor = db.rawQuery("select * from knowledgelist", null);
			if (cursor != null){
				count = cursor.getCount();
			}
			cursor.close();
			db.close();		
		} catch (Exception e) {
		
		}
		return count;
	}

	public ArrayList<KnowledgeListDateDB> queryAllEntities() {
		ArrayList<KnowledgeListDateDB> list = new ArrayList<KnowledgeListDateDB>();

		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			// Column names are the snake_case ones from KnowledgeListDbHelper.onCreate. That table
			// has no content column, so the returned entities carry no content.
			Cursor cursor = db.rawQuery("select * from knowledgelist", null);
			while(cursor.moveToNext()){
				String class_id= cursor.getString(cursor.getColumnIndex("class_id"));
				String knowledge_id= cursor.getString(cursor.getColumnIndex("knowledge_id"));
				String title= cursor.getString(cursor.getColumnIndex("title"));
				String display_image= cursor.getString(cursor.getColumnIndex("display_image"));
				String brief= cursor.getString(cursor.getColumnIndex("brief"));
				String create_time= cursor.getString(cursor.getColumnIndex("create_time"));
				// clicks_no and version_no are declared varchar, so getInt relies on SQLite
				// converting the stored text to an integer.
				int clicks_no= cursor.getInt(cursor.getColumnIndex("clicks_no"));
				int version_no= cursor.getInt(cursor.getColumnIndex("version_no"));
				String view_url= cursor.getString(cursor.getColumnIndex("view_url"));

				KnowledgeListDateDB knowledgeListDateDB = new KnowledgeListDateDB();

				knowledgeListDateDB.setClassId(class_id);

				knowledgeListDateDB.setKnowledgeId(knowledge_id);

				knowledgeListDateDB.setTitle(title);

				knowledgeListDateDB.setDisplayImage(display_image);

				knowledgeListDateDB.setBrief(brief);

				knowledgeListDateDB.setCreateTime(create_time);

				knowledgeListDateDB.setClicksNo(clicks_no);

				knowledgeListDateDB.setVersionNo(version_no);

				knowledgeListDateDB.setViewUrl(view_url);

				list.add(knowledgeListDateDB);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {		
		
		}
		return list;
	}
}
