/*
 * Runs the questionnaire one question per page. setListeners builds the questions from string
 * arrays, inflates one page each into pages, seeds answers with -1 and gives the pages to a
 * ViewPager with swiping turned off. Tapping an option records its index (0–3) at currentIndex and
 * advances. After the last question, the comma-joined answers plus their sum are passed to
 * SelfRatingResultFragment. The previous/next buttons move currentIndex, and onPageSelected keeps
 * currentIndex, the counter, the progress bar and the button visibility in step with the shown
 * page.
 */
package com.wellarix.smartpregnancy.activity.tools.selfrating;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.fragment.StreamingBaseFragment;
import com.wellarix.smartpregnancy.entity.SelfRatingDepression;
import com.wellarix.smartpregnancy.utils.ResourceUtils;
import com.wellarix.smartpregnancy.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 自评问答Fragment
 */
public class SelfRatingQuestionFragment extends StreamingBaseFragment implements View.OnClickListener {

    /**
     * Reassigned on every createPage call, so after setup it refers to the last page's group.
     */
    private RadioGroup radioGroup;
    private List<View> pages = new ArrayList<>();
    /**
     * Shared by the option listeners, the buttons and onPageSelected. It is meant to equal the
     * displayed page.
     */
    private int currentIndex = 0;
    private List<SelfRatingDepression> depressions;
    private TextView indexText;
    private ProgressBar progressBar;
    private NoScrollViewPager viewPager;
    private Button onTopicButton;
    private Button nextTopicButton;
    /**
     * One entry per question: -1 means unanswered, otherwise the chosen option index 0–3.
     */
    private List<Integer> answers = new ArrayList<>();

    private View createPage(int index) {
        View view = View.inflate(activity, R.layout.layout_self_rating_content, null);
        final TextView title = (TextView) view.findViewById(R.id.tv_title);
        radioGroup = (RadioGroup) view.findViewById(R.id.rg_content);
        final RadioButton radio01 = (RadioButton) view.findViewById(R.id.rb_content_1);
        final RadioButton radio02 = (RadioButton) view.findViewById(R.id.rb_content_2);
        final RadioButton radio03 = (RadioButton) view.findViewById(R.id.rb_content_3);
        final RadioButton radio04 = (RadioButton) view.findViewById(R.id.rb_content_4);
        // The page's view keeps its own option buttons, but the clicks below record at
        // currentIndex, not at index.
        SelfRatingDepression depression = depressions.get(index);

        title.setText(depression.getTitle());
        // Each question needs at least four contents, or this throws
        // ArrayIndexOutOfBoundsException.
        radio01.setText(depression.getContents()[0]);
        radio02.setText(depression.getContents()[1]);
        radio03.setText(depression.getContents()[2]);
        radio04.setText(depression.getContents()[3]);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rb_content_1:
                        setAnswer(currentIndex, 0);
                        radio01.setChecked(true);
                        break;
                    case R.id.rb_content_2:
                        setAnswer(currentIndex, 1);
                        radio02.setChecked(true);
                        break;
                    case R.id.rb_content_3:
                        radio03.setChecked(true);
                        setAnswer(currentIndex, 2);
                        break;
                    case R.id.rb_content_4:
                        radio04.setChecked(true);
                        setAnswer(currentIndex, 3);
                        break;
                }
                // Picking an option always advances, so an answer doubles as a "next" tap.
                currentIndex++;
                // Example: with 10 questions, answering at index 9 makes currentIndex 10 and opens
                // the result instead of paging.
                if (currentIndex == depressions.size()) {
                    StringBuilder sb = new StringBuilder();
                    int sum = 0;
                    // Example: answers 1, 0, 2 build "1,0,2,3", ending with the sum 3, which is
                    // also passed on separately.
                    for (int i = 0; i < answers.size(); i++) {
                        sum += answers.get(i);
                        sb.append(answers.get(i)).append(",");
                    }
                    sb.append(sum);
                    registerFragment(SelfRatingResultFragment.newInstance(sb.toString(), sum));
                } else {
                    viewPager.setCurrentItem(currentIndex);
                }
            }
        };
        radio01.setOnClickListener(onClickListener);
        radio02.setOnClickListener(onClickListener);
        radio03.setOnClickListener(onClickListener);
        radio04.setOnClickListener(onClickListener);

        return view;
    }

    public static SelfRatingQuestionFragment newInstance() {
        return new SelfRatingQuestionFragment();
    }

    /**
     * Shown 1-based, so index 0 of 10 questions reads "1/10".
     */
    private String formatIndex(int index) {
        return (index + 1) + "/" + depressions.size();
    }

    @Override
    protected void setListeners() {
        String[] titles = ResourceUtils.getStringArray(R.array.self_rating_title);
        // There are ten content arrays, so titles may not exceed ten entries. The content for
        // title i comes from ids[i].
        int[] ids = {R.array.self_rating_content_1, R.array.self_rating_content_2, R.array.self_rating_content_3, R.array.self_rating_content_4, R.array.self_rating_content_5, R.array.self_rating_content_6, R.array.self_rating_content_7, R.array.self_rating_content_8, R.array.self_rating_content_9, R.array.self_rating_content_10};
        depressions = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            SelfRatingDepression selfRatingDepression = new SelfRatingDepression();
            selfRatingDepression.setTitle(titles[i]).setContents(ResourceUtils.getStringArray(ids[i]));
            depressions.add(selfRatingDepression);
        }

        for (int i = 0; i < depressions.size(); i++) {
            View page = createPage(i);
            pages.add(page);
            // The list grows in step with i, so each seed call appends one -1 and no answer exists
            // before its page.
            setAnswer(i, -1);
        }
        indexText.setText(formatIndex(0));


        // The maximum is fixed at 10, matching the ten content arrays. Progress counts the current
        // page plus one.
        progressBar.setMax(10);
        progressBar.setProgress(1);
        viewPager.setAdapter(new QuestionPagerAdapter());

        // There is no previous question on the first page.
        onTopicButton.setVisibility(View.GONE);

    }


    @Override
    protected void prepareData() {
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        indexText = (TextView) view.findViewById(R.id.tv_index);
        progressBar = (ProgressBar) view.findViewById(R.id.pb);
        viewPager = (NoScrollViewPager) view.findViewById(R.id.view_pager);
        // With swiping off, pages change only through setCurrentItem calls in this class.
        viewPager.setNoScroll(true);
        onTopicButton = (Button) view.findViewById(R.id.btn_on_topic);
        nextTopicButton = (Button) view.findViewById(R.id.btn_next_topic);

    }

    @Override
    public void loadData() {
        super.loadData();
        onTopicButton.setOnClickListener(this);
        nextTopicButton.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indexText.setText(formatIndex(position));
                progressBar.setProgress(position + 1);
                // Re-syncs the shared index whenever a page is shown, whether by option tap or by
                // button.
                currentIndex = position;

                // The first-page check comes first, so with a single question only the next button
                // shows.
                if (position == 0) {
                    onTopicButton.setVisibility(View.GONE);
                    nextTopicButton.setVisibility(View.VISIBLE);
                } else if (position == depressions.size() - 1) {
                    nextTopicButton.setVisibility(View.GONE);
                    onTopicButton.setVisibility(View.VISIBLE);
                } else {
                    onTopicButton.setVisibility(View.VISIBLE);
                    nextTopicButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_on_topic:
                // No lower bound is checked here. onPageSelected hides this button on page 0.
                currentIndex--;
                break;
            case R.id.btn_next_topic:
                // A question still at -1 blocks moving forward.
                if (answers.get(currentIndex) == -1) {
                    Toast.makeText(activity, "你还没有选择答案,请重新选择!", Toast.LENGTH_SHORT).show();
                    return;
                }

                currentIndex++;
                break;

        }
        // Both buttons end here. Clicks on any other view just re-show the current page.
        viewPager.setCurrentItem(currentIndex);
    }

    /**
     * The parameter shadows the field. An existing slot is overwritten; otherwise the answer is
     * appended, which lands at the right index only when currentIndex equals the list size.
     */
    public void setAnswer(int currentIndex, int answer) {
        if (answers.size() > currentIndex) {
            answers.set(currentIndex, answer);
        } else {
            answers.add(answer);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_self_rating_depression_content;
    }


    /**
     * Serves the prebuilt page views. destroyItem only detaches a view, and pages keeps it, so the
     * same view is re-added when the page comes back.
     */
    class QuestionPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the key object, so identity comparison
            // suffices.
            return view == object;
        }
    }
}
