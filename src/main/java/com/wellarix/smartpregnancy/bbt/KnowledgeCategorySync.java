/*
 * Moves the user's knowledge category choices between the app and the server. fetchCategoryIds
 * makes its request on the calling thread and, on a "0" code, stores the returned cids in
 * LoginPrefs. submitCategories joins the selected ids into one comma-separated string and posts it
 * on a new thread without reading the response.
 */
package com.wellarix.smartpregnancy.bbt;

import android.content.Context;

import com.wellarix.smartpregnancy.activity.knowledge.SelectKnowledgeCategoryActivity;
import com.wellarix.smartpregnancy.entity.net.KnowledgeCategoryDateBean;
import com.wellarix.smartpregnancy.entity.net.UserKnowledgeCategoryRespons;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.utils.CommonUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class KnowledgeCategorySync {
    /**
     * 查询知识分类
     * @param nameValuePairs  请求参数
     * @param context 上下文
     */
    public static void fetchCategoryIds(List<NameValuePair> nameValuePairs , Context context ){
        try {
            // Any exception, including one from a null return_code or return_data, is caught and
            // printed, which leaves the stored categories unchanged.
            Object o = WellarixApi.getKnowledgeClassCt(nameValuePairs,context);
            if(o!=null && o instanceof UserKnowledgeCategoryRespons){
                UserKnowledgeCategoryRespons ukcs = (UserKnowledgeCategoryRespons) o;
                if(ukcs.return_code.equals("0")){
                    LoginPrefs.setCategory(context, ukcs.return_data.cids);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加所有的选择的分类到服务器
     * @param knowledgeCategoryLsit 选择的category
     */

  public static void submitCategories(final SelectKnowledgeCategoryActivity activity , final List<KnowledgeCategoryDateBean> knowledgeCategoryLsit)
  {
    // Nothing is sent for an empty selection, or when there is no logged-in user with a non-empty
    // id.
    if(knowledgeCategoryLsit == null || knowledgeCategoryLsit.size()<1) return;
    if(activity.app.loginInfo == null || activity.app.loginInfo.id.equals("")
        || !activity.app.loginInfo.isLogin) return ;
      new Thread(){
         public void run(){
           StringBuffer sb = new StringBuffer();
           // Ids 3, 7 and 12 become "3,7,12", because a comma follows every id except the last.
           for(int i= 0 ; i<knowledgeCategoryLsit.size() ; i++){
             KnowledgeCategoryDateBean ka = knowledgeCategoryLsit.get(i);
             sb.append(ka.id);
             if(i != knowledgeCategoryLsit.size()-1)
               sb.append(",");
           }
           List<NameValuePair> nameLists = CommonUtils.getBaseParams();
           nameLists.add(new BasicNameValuePair("uid",activity.app.loginInfo.id));
           nameLists.add(new BasicNameValuePair("cids",sb.toString()));
           // The response is not examined, so a failed submit is neither reported nor retried.
           WellarixApi.createKnowledgeClassCt(nameLists,activity);
         }
      }.start();
  }

}
