/*
 * Each setter returns this, so an article can be built in one chained expression, for example new
 * KnowledgeListDateDB().setKnowledgeId(id).setTitle(t), and then saved through LitePalSupport.
 * LitePal persists the fields of such a class as columns, so renaming a field changes the stored
 * column.
 */
package com.wellarix.smartpregnancy.entity.db;

import org.litepal.crud.LitePalSupport;

/**
 * A knowledge article the user collected, stored through LitePal: article id (knowledgeId),
 * category id, title, image address, brief, content, creation time, clicks, version and page address.
 */
public class KnowledgeListDateDB extends LitePalSupport {

    /**
     * The article's server id, separate from the row id LitePalSupport keeps for the record; look
     * up a collected article by this field.
     */
    private String knowledgeId;
    private String classId;
    private String title;
    private String displayImage;
    private String brief;
    private String content;
    /**
     * Kept as received text, so ordering by it is string ordering, which matches time order only
     * when every value has the same fixed format.
     */
    private String createTime;
    /**
     * Both counts are ints that stay 0 when never set.
     */
    private int clicksNo;
    private int versionNo;
    /**
     * The address of the page opened to show the article.
     */
    private String viewUrl;

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public KnowledgeListDateDB setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
        return this;
    }

    public String getClassId() {
        return classId;
    }

    public KnowledgeListDateDB setClassId(String classId) {
        this.classId = classId;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public KnowledgeListDateDB setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDisplayImage() {
        return displayImage;
    }

    public KnowledgeListDateDB setDisplayImage(String displayImage) {
        this.displayImage = displayImage;
        return this;
    }

    public String getBrief() {
        return brief;
    }

    public KnowledgeListDateDB setBrief(String brief) {
        this.brief = brief;
        return this;
    }

    public String getContent() {
        return content;
    }

    public KnowledgeListDateDB setContent(String content) {
        this.content = content;
        return this;
    }

    public String getCreateTime() {
        return createTime;
    }

    public KnowledgeListDateDB setCreateTime(String createTime) {
        this.createTime = createTime;
        return this;
    }

    public int getClicksNo() {
        return clicksNo;
    }

    public KnowledgeListDateDB setClicksNo(int clicksNo) {
        this.clicksNo = clicksNo;
        return this;
    }

    public int getVersionNo() {
        return versionNo;
    }

    public KnowledgeListDateDB setVersionNo(int versionNo) {
        this.versionNo = versionNo;
        return this;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public KnowledgeListDateDB setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
        return this;
    }
}
