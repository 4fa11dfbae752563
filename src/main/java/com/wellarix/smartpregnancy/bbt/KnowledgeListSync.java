/*
 * Keeps the local knowledge list in step with the server, and adds or removes knowledge items for
 * the logged-in user. syncKnowledgeList calls the server on the calling thread and rewrites the
 * KnowledgeListDao table from the result. updateKnowledgeItems first runs isLoggedIn, which stores
 * the login in the static userInfo field; the background thread then reads the uid from that
 * field.
 */
package com.wellarix.smartpregnancy.bbt;

import android.content.Context;

import com.wellarix.smartpregnancy.dao.KnowledgeListDao;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.net.KnowledgeListDateBean;
import com.wellarix.smartpregnancy.entity.net.KnowledgeListResBean;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.utils.CommonUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class KnowledgeListSync {
  /**
   * The login read by the last isLoggedIn call.
   */
  private static UserLoginInfo userInfo = null ;

  /**
   *   获取用户的知识列表存数据库中
   */
   public static void syncKnowledgeList(List<NameValuePair> nameValuePairs , Context context){
     try {
       Object o =  WellarixApi.getKnowledgeCt(nameValuePairs,context);
      if(o !=null && o instanceof KnowledgeListResBean){
            KnowledgeListResBean kalrb = (KnowledgeListResBean)o;
           // Only a "0" code touches the database. A null or empty list deletes all rows so that
           // no stale items remain, and a non-empty list replaces them.
           if(kalrb.return_code.equals("0")){
             List<KnowledgeListDateBean> kldb =  kalrb.return_data;
             KnowledgeListDao knowledgeListDao = new KnowledgeListDao(context);
              if(kldb !=null && kldb.size()>0)
                 knowledgeListDao.replaceAll(kldb);
               else
                 knowledgeListDao.deleteAll();

           }
        }

     } catch (Exception e) {
       // Exceptions are printed and swallowed, so the local list stays as it was.
       e.printStackTrace();
     }
   }

  /**
   * 更新知识库
   * @param cids 提交的kids
   * @param download true为添加，false为删除
   *
   */
  public static void updateKnowledgeItems(final Context context , final String cids , final boolean download ){
    if(!isLoggedIn(context))
              return;
      new Thread(){
           public void run(){
             List<NameValuePair> nameLists = CommonUtils.getBaseParams();
             // Reads the login saved by the isLoggedIn check above, so that check must run before
             // this thread starts.
             nameLists.add(new BasicNameValuePair("uid" , userInfo.id));
             nameLists.add(new BasicNameValuePair("kids",cids));
            String url = "https://app.example/api/knowledge/knowledge_delete_ct";
            // download picks the endpoint: true posts to the create endpoint and false to the
            // delete endpoint. The response is not checked.
            if(download)
              url = "https://app.example/api/knowledge/knowledge_create_ct";
            WellarixApi.submitAndLogUrl(url,nameLists ,context);
           }
      }.start();
  }

  /**
   * LoginPrefs is read on every call: the user can log in, log out or switch accounts while the process lives.
   */
  private static boolean isLoggedIn(Context context){
    userInfo = LoginPrefs.getLoginInfo(context);
    return userInfo.isLogin;
  }
}
