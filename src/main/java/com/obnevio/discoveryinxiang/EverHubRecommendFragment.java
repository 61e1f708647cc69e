/*
 * Builds and pages the discovery recommendation feed shown in this fragment. onCreate derives the
 * page sizes from the configured card-holder and curriculum intervals. onActivityCreated builds
 * five Rx sources that each run an HTTP request on the io scheduler and deliver on the main
 * thread, then starts the first load. loadFeeds zips the banner, follower and hot-blog sources
 * into the first page and, in parallel, loadMoreFeeds zips the feeds and course sources. The
 * pagination fields are read each time a source is subscribed and are updated from each result.
 * The isLoadingFeeds, isLoadingMore and dataLoaded flags order the two loads, and reloadFeeds
 * resets that state before loading again.
 */
package com.obnevio.discoveryinxiang;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.PreferenceHelper;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TabletUtils;
import com.evernote.util.StringUtils;
import com.google.gson.Gson;
import com.obnevio.base.BaseFragment;
import com.obnevio.discoveryinxiang.model.CardGroupInfo;
import com.obnevio.discoveryinxiang.model.NoteFeedsBannerInfo;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.NoteFeedsModel;
import com.obnevio.discoveryinxiang.model.RecommendAuthorInfor;
import com.obnevio.discoveryinxiang.model.RecommendCourseModel;
import com.obnevio.discoveryinxiang.model.RefreshRecommend;
import com.obnevio.discoveryinxiang.ui.DiscoveryUiHelper;
import com.obnevio.discoveryinxiang.ui.EverhubUserSurveyDialog;
import com.obnevio.discoveryinxiang.ui.adapter.NoteFeedsAdapter;
import com.obnevio.eldaren.R;
import com.obnevio.rxbus.RxBusSubscribe;

import app.config.ConfigManager;
import bus.RxBus;
import com.obnevio.discoveryinxiang.EverhubConfigHolder;
import network.HttpClient;
import request.HttpRequest;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableCreate;
import okhttp3.Response;
import text2.AppUtils;
import text2.AppUtils2;
import text2.LayoutUtils;
import io.reactivex.Observer;

import java.util.List;

public class EverHubRecommendFragment extends BaseFragment {
    /**
     * Page break from the hot-blog response, set in the first-page combiner only when the response
     * carries a non-empty value.
     */
    String recommendPageBreak;

    /**
     * Static, so every instance shares these values and the latest onCreate overwrites them; the
     * feeds request reads cardHolderPageSize and feedsPageSize when it runs.
     */
    public static int cardHolderInterval;
    public static int curriculumInterval;
    public static int cardHolderPageSize;
    public static int feedsPageSize;

    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView feedsRecyclerView;
    private Group netErrorGroup;
    private LinearLayoutManager layoutManager;
    private NoteFeedsAdapter feedsAdapter;
    private io.reactivex.Observable<NoteFeedsModel> bannerObservable;
    private io.reactivex.Observable<NoteFeedsModel> followerObservable;
    private io.reactivex.Observable<NoteFeedsModel> blogObservable;
    private io.reactivex.Observable<NoteFeedsModel> feedsObservable;
    private io.reactivex.Observable<RecommendCourseModel> courseObservable;
    /**
     * Null or empty means the feeds request omits the page break and asks for the first page;
     * reloadFeeds sets it back to empty.
     */
    private String feedsPageBreak;
    /**
     * Null means courses were never fetched, while an empty string ends course paging: the course
     * source then emits an empty model without a request.
     */
    private String coursePageBreak;
    /**
     * Id of the last card group received, sent as lastCardHolderId on the next feeds request and
     * cleared when the server reports no more card holders.
     */
    private String lastCardHolderId;
    private int coursePageSize = 0;

    /**
     * Latest load-more result; loadFeeds' onNext applies it if it arrived before the first page
     * finished.
     */
    private NoteFeedsModel feedsModel;
    /**
     * Highest fully visible adapter position seen, reported as show_notecard when the view is
     * destroyed.
     */
    private int maxVisiblePosition = 0;
    /**
     * Once a response sets this to false, no code in this class sets it back to true, so later
     * feeds requests send withCardHolder=false.
     */
    private boolean hasMoreCardHolder = true;
    /**
     * True only after the first-page zip completes; until then load-more results are stored in
     * feedsModel but not shown.
     */
    private boolean dataLoaded;
    /**
     * Lets onResume skip the first resume, which follows creation.
     */
    private boolean firstResume = true;
    private EverhubUserSurveyDialog userSurveyDialog;
    /**
     * Set when the first page came back with no banner, follower or blog data.
     */
    private boolean feedsEmpty = false;

    private Boolean loadMoreEnabled = false;//加载更多的开关
    private boolean isLoadingFeeds = false;//加载首页数据
    private boolean isLoadingMore = false;//加载更多
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Holds every live subscription so onDestroyView can cancel all of them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Latest load-more subscription, which reloadFeeds removes from the composite to cancel it.
     */
    private Disposable loadMoreDisposable;

    @Override
    protected String getFragmentName() {
        return "NoteFeedsFragment";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // rootView is assigned in onCreateView, which runs before onActivityCreated, so these
        // lookups depend on that order.
        feedsRecyclerView = rootView.findViewById(R.id.feeds_rv);
        netErrorGroup = rootView.findViewById(R.id.net_error_layout);
        rootView.findViewById(R.id.net_error_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadFeeds();
            }
        });

        layoutManager = new LinearLayoutManager(getContext());
        feedsAdapter = new NoteFeedsAdapter(layoutManager);

        feedsRecyclerView.setLayoutManager(layoutManager);
        feedsRecyclerView.setAdapter(feedsAdapter);

        // banner
        BannerNoteFeedsSubscriber bannerNoteFeedsSubscriber = new BannerNoteFeedsSubscriber(EverHubRecommendFragment.this);
        ObservableCreate<NoteFeedsModel> iBannerNoteFeedsSubscriber = new ObservableCreate<>(bannerNoteFeedsSubscriber);
        // Each subscription runs the subscriber's work on the io scheduler and delivers on the
        // main thread; zipping subscribes again, so every load sends a fresh request.
        bannerObservable = io.reactivex.plugins.RxJavaPlugins.onAssembly(iBannerNoteFeedsSubscriber).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

        // 关注
        RecommendNoteFeedsSubscriber recommendNoteFeedsSubscriber = new RecommendNoteFeedsSubscriber(EverHubRecommendFragment.this);
        ObservableCreate<NoteFeedsModel> iRecommendNoteFeedsSubscriber = new ObservableCreate<>(recommendNoteFeedsSubscriber);
        followerObservable = io.reactivex.plugins.RxJavaPlugins.onAssembly(iRecommendNoteFeedsSubscriber).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

        // 内容推荐
        HotBlogNoteFeedsSubscriber hotBlogNoteFeedsSubscriber = new HotBlogNoteFeedsSubscriber(EverHubRecommendFragment.this);
        ObservableCreate<NoteFeedsModel> iHotBlogNoteFeedsSubscriber = new ObservableCreate<>(hotBlogNoteFeedsSubscriber);
        blogObservable = io.reactivex.plugins.RxJavaPlugins.onAssembly(iHotBlogNoteFeedsSubscriber).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

        // Feeds 卡包
        io.reactivex.ObservableOnSubscribe<NoteFeedsModel> feedsSubscriber = emitter -> {
            // Runs on an io thread at subscribe time, so it reads the pagination fields as they
            // stand when loadMoreFeeds subscribes.
            String url = ServiceLocator.accountManager().getAccount().getInfo().getServiceUrl()
                    + "/third/discovery/client/restful/public/v2/discovery/homepage/flow";
            HttpRequest request = HttpClient.getInstance().newRequest();
            request.url(url);
            request.addHeader("with-clipper", "true");
            request.addHeader("Cookie", "auth=" + ServiceLocator.accountManager().getAccount().getInfo().getAuthToken());
            request.addParam("notePagination.pageSize", String.valueOf(feedsPageSize));
            request.addParam("clientType", String.valueOf(4));
            // An empty page break means no notePagination.pageBreak parameter, which asks for the
            // first page of notes.
            if (!TextUtils.isEmpty(feedsPageBreak)) {
                request.addParam("notePagination.pageBreak", String.valueOf(feedsPageBreak));
            }
            if (!TextUtils.isEmpty(lastCardHolderId)) {
                request.addParam("lastCardHolderId", lastCardHolderId);
            }
            // Sends the current hasMoreCardHolder, so card holders stop being requested once a
            // response reports none left.
            request.addParam("withCardHolder", String.valueOf(hasMoreCardHolder));
            request.addParam("cardHolderPageSize", String.valueOf(cardHolderPageSize));

            // execute blocks the io thread until the response arrives.
            Response response = request.execute();
            try {
                final NoteFeedsModel feedsModel;
                // A non-200 code, a null response or a body that fails to parse all end in
                // tryOnError, which fails the whole load-more zip.
                if (response.code() == 200) {
                    feedsModel = new Gson().fromJson(response.body().string(), NoteFeedsModel.class);
                    emitter.onNext(feedsModel);
                } else {
                    emitter.tryOnError(new Exception("Response Failure."));
                }
            } catch (Exception e) {
                e.printStackTrace();
                emitter.tryOnError(e);
            } finally {
                if (response != null) {
                    response.close();
                }
                // Also runs after an error, where RxJava ignores it because the emitter is already
                // terminated; the response is closed on every path.
                emitter.onComplete();
            }
        };

        ObservableCreate<NoteFeedsModel> feedsSubscriberRet = new ObservableCreate<>(feedsSubscriber);
        feedsObservable = io.reactivex.plugins.RxJavaPlugins.onAssembly(feedsSubscriberRet).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

        io.reactivex.ObservableOnSubscribe<RecommendCourseModel> subscriber = emitter -> {
            // An empty but non-null page break means the previous response ended the course list,
            // so an empty model is emitted at once to let the zip still pair it with feeds.
            if (coursePageBreak != null && coursePageBreak.isEmpty()) {
                emitter.onNext(new RecommendCourseModel());
                emitter.onComplete();
            } else {
                HttpRequest request = HttpClient.getInstance().newRequest();

                request.addHeader("auth", ServiceLocator.accountManager().getAccount().getInfo().getAuthToken());
                String url = ServiceLocator.accountManager().getAccount().getInfo().getServiceUrl()
                        + "/third/discovery/client/restful/public/curriculumAndAd/feed";
                request.url(url);
                request.addParam("pagination.pageSize", String.valueOf(coursePageSize));
                if (!StringUtils.isEmptyText(coursePageBreak))
                    request.addParam("pagination.pageBreak", coursePageBreak);
                Response response = request.execute();

                try {
                    // Every failure here emits an empty model instead of an error, so a failed
                    // course request never fails the paired feeds request.
                    if (null != response.body() && (response.code() == 200)) {
                        String body = response.body().string();
                        emitter.onNext(new Gson().fromJson(body, RecommendCourseModel.class));
                    } else {
                        emitter.onNext(new RecommendCourseModel());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onNext(new RecommendCourseModel());
                } finally {
                    if (response != null) {
                        response.close();
                    }
                    emitter.onComplete();
                }

            }
        };
        ObservableCreate<RecommendCourseModel> subscriberRet = new ObservableCreate<>(subscriber);
        courseObservable = io.reactivex.plugins.RxJavaPlugins.onAssembly(subscriberRet).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        // Checks for the end of the list on every scroll-state change and keeps the deepest
        // position reached for the analytics event.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //滑到最后一项时加载更多
                if (layoutManager.findLastCompletelyVisibleItemPosition() == feedsAdapter.getItemCount() - 1) {
                    loadMoreFeeds(true);
                }
                maxVisiblePosition = Math.max(maxVisiblePosition, layoutManager.findLastCompletelyVisibleItemPosition());
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        feedsRecyclerView.addOnScrollListener(scrollListener);

        // Needs every source above to be built first, since loadFeeds and loadMoreFeeds subscribe
        // to them.
        loadFeeds();

        // The flag is kept in a preference file and key both built from the user id, so each
        // account sends the interest-tags request once.
        boolean showSurvey = PreferenceHelper
                .getFilePreferences(String.valueOf(ServiceLocator.accountManager().getAccount().getInfo().getUserId()))
                .getBoolean(LayoutUtils.newBuilder("pref_user_survey")
                        .append(getAccount().getInfo().getUserId()).toString(), false);
        if (!showSurvey) {
            HttpRequest request = HttpClient.getInstance().newRequest();
            request.addHeader("auth", ServiceLocator.accountManager().getAccount().getInfo().getAuthToken());
            String url = ServiceLocator.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-user/tags-of-interest";
            request.url(url);
            // The request is asynchronous and the flag is written right after, so the request is
            // not repeated even if it fails.
            request.execute(new NotInitializedCallback(EverHubRecommendFragment.this));
            PreferenceHelper
                    .getFilePreferences(String.valueOf(ServiceLocator.accountManager().getAccount().getInfo().getUserId()))
                    .edit()
                    .putBoolean(LayoutUtils.newBuilder("pref_user_survey")
                            .append(getAccount().getInfo().getUserId()).toString(), true)
                    .apply();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The survey dialog exists only after showUserSurvey inflated it.
        if (userSurveyDialog != null) {
            userSurveyDialog.updateLayoutForOrientation(newConfig.orientation);
        }
        // Tablets return before the banner mode changes, so no refresh is forced there.
        if (TabletUtils.isTablet()) {
            return;
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            feedsAdapter.setSingleBanner(true);
        } else {
            // In portrait, 1 banner gives single mode and 2 or more give multi mode; landscape
            // always uses single mode.
            feedsAdapter.setSingleBanner(!(feedsAdapter.getBannerCount() >= 2));
        }
        feedsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once here; handleFeedsModel reads the same key again each time it runs.
        loadMoreEnabled = ConfigManager.getInstance().getConfig("discovery_home_list_pull_loadMore_enabled", Boolean.FALSE);
        cardHolderInterval = EverhubConfigHolder.getInstance().getConfig().cardHolderInterval;
        curriculumInterval = EverhubConfigHolder.getInstance().getConfig().curriculumInterval;
        // Both intervals must be non-zero: a zero curriculumInterval throws ArithmeticException at
        // m % n, and a zero lcm throws at 10 / lcm.
        int n = curriculumInterval;
        int m = cardHolderInterval;
        int common = m % n != 0 ? AppUtils2.gcd(n, m % n) : n;
        int lcm = cardHolderInterval * curriculumInterval / common;
        // Example: cardHolderInterval 6 and curriculumInterval 3 give common 3 and lcm 6; 6 is at
        // most 10, so time is 1 + 10 / 6 = 2, giving 2 card holders, 4 courses and 12 feed items
        // per page.
        int time = lcm <= 10 ? (1 + 10 / lcm) : 1;
        //分别计算不同Feature的pageSize,保证下滑只请求一次Feeds,Banner,推荐博客，加载Index较大的Curriculum。
        cardHolderPageSize = lcm / cardHolderInterval * time;
        coursePageSize = lcm / curriculumInterval * time;
        feedsPageSize = lcm * time;
    }

    @Override
    public int getDialogId() {
        return 6375;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater1 = LayoutInflater.from(getContext());
        rootView = inflater1.inflate(R.layout.everhub_recommend, container, false);
        // Paired with unregister in onDestroyView so refreshData reaches only a live view.
        RxBus.getDefault().register(this);

        ConstraintLayout everhubHomePage = (ConstraintLayout) rootView.findViewById(R.id.everhub_home_page);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.pull_to_refresh);
        // The spinner shows at once because onActivityCreated starts the first load; onComplete or
        // onError of that load hides it.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Tracker.trackEvent("discover", "shitang", "refresh", null);
                refreshLayout.setRefreshing(true);
                // The extra do_refresh event is sent only when pull-to-load-more is on.
                if (loadMoreEnabled) {
                    Tracker.trackEvent("discover", "do_refresh", "", null);
                }
                reloadFeeds();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.getDefault().unregister(this);
        // clear disposes the pending loads so their callbacks do not touch a destroyed view, and
        // the flags are reset so a new view can load again.
        disposables.clear();
        isLoadingFeeds = false;
        isLoadingMore = false;
        // Counts the items still on screen too, since the scroll listener updates the maximum only
        // when the scroll state changes.
        maxVisiblePosition = Math.max(maxVisiblePosition, layoutManager.findLastCompletelyVisibleItemPosition());
        Tracker.trackEventWithValue("discover", "shitang", "show_notecard", maxVisiblePosition);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            DiscoveryUiHelper.INSTANCE.onPageShown(getContext());
            // An error layout that is still visible when the page is shown again triggers a retry.
            if (netErrorGroup.getVisibility() == View.VISIBLE) {
                refreshLayout.setRefreshing(true);
                reloadFeeds();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the first resume, so onPageShown runs only when a visible page resumes again.
        if (!firstResume && isVisible()) {
            DiscoveryUiHelper.INSTANCE.onPageShown(getContext());
        }
        firstResume = false;
    }

    private void loadFeeds() {
        // Without a network no request is sent and the error layout shows; the load-more request
        // is not started either.
        if (ScreenUtils.isNetworkUnreachable(mActivity)) {
            netErrorGroup.setVisibility(View.VISIBLE);
            feedsRecyclerView.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            return;
        }
        // A first-page load is already running, so this call also skips starting load-more.
        if (isLoadingFeeds) {
            return;
        }
        isLoadingFeeds = true;
        // Each source delivers on the main thread, so this combiner and its adapter calls run
        // there once all three have emitted; an error in any of them fails the whole zip.
        io.reactivex.Observable.zip(bannerObservable, followerObservable, blogObservable, new io.reactivex.functions.Function3<NoteFeedsModel, NoteFeedsModel, NoteFeedsModel, NoteFeedsModel>() {

            @Override
            public NoteFeedsModel apply(NoteFeedsModel t1, NoteFeedsModel t2, NoteFeedsModel t3) throws Exception {
                NoteFeedsModel noteFeedsModel = new NoteFeedsModel();
                List<NoteFeedsBannerInfo> noteFeedsBannerInfos = t1.banner;
                if (noteFeedsBannerInfos != null) {
                    noteFeedsModel.banner = noteFeedsBannerInfos;
                }

                List<RecommendAuthorInfor> recommendAuthorInfors = t2.follower;
                if (recommendAuthorInfors != null) {
                    noteFeedsModel.follower = recommendAuthorInfors;
                }

                List<NoteFeedsItem> noteFeedsItems = t3.blogNote;
                if (noteFeedsItems != null) {
                    noteFeedsModel.recommendArtcle = noteFeedsItems;
                    // The adapter's tracking source and empty-state hook come from the hot-blog
                    // response only.
                    feedsAdapter.setTrackSource(t3.recommendTitle);
                    //使用hotBlog的pagination
                    if (t3.pagination != null && !StringUtils.isEmptyText(t3.pagination.pageBreak)) {
                        // An empty page break in a later response keeps the earlier value.
                        recommendPageBreak = t3.pagination.pageBreak;
                    }
                    feedsAdapter.onEmptyHook(t3.isCanLookMoreRecBlog);
                }
                return noteFeedsModel;
            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer() {

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(Object o) {
                NoteFeedsModel feedsModel = (NoteFeedsModel) o;
                // Any one non-null list counts as content; only when all three are null is the
                // page treated as empty.
                if (feedsModel.banner != null || feedsModel.follower != null || feedsModel.recommendArtcle != null) {
                    netErrorGroup.setVisibility(View.GONE);
                    feedsRecyclerView.setVisibility(View.VISIBLE);
                    // The first page goes to the adapter with fromRefresh equal to
                    // loadMoreEnabled.
                    handleFeedsModel(EverHubRecommendFragment.this, feedsModel, loadMoreEnabled);//加载首页数据
                    // If the load-more result arrived first, its onNext skipped it because
                    // dataLoaded was still false, so it is applied here after the first page.
                    if (EverHubRecommendFragment.this.feedsModel != null && EverHubRecommendFragment.this.feedsModel.blogNote != null) {
                        handleFeedsModel(EverHubRecommendFragment.this, EverHubRecommendFragment.this.feedsModel, loadMoreEnabled);//加载上拉加载更多数据
                    }
                } else {
                    // The error layout shows now only if load-more already answered; otherwise
                    // load-more's onError checks feedsEmpty.
                    feedsEmpty = true;
                    if (EverHubRecommendFragment.this.feedsModel != null) {
                        netErrorGroup.setVisibility(View.VISIBLE);
                        feedsRecyclerView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // dataLoaded stays false, so later load-more results are stored but not shown
                // until a reload succeeds.
                netErrorGroup.setVisibility(View.VISIBLE);
                feedsRecyclerView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                isLoadingFeeds = false;
            }

            @Override
            public void onComplete() {
                refreshLayout.setRefreshing(false);
                // Set only here, so load-more results are shown only after the first page
                // completes.
                dataLoaded = true;
                isLoadingFeeds = false;
            }
        });
        //加载上拉加载更多数据
        loadMoreFeeds(false);
    }

    /**
     * fromScrollDown is true when the scroll listener triggers the load and false when it runs in
     * parallel with loadFeeds; the combining of feeds with courses happens in RecommendCombiner.
     */
    private void loadMoreFeeds(final boolean fromScrollDown) {

        // Only one load-more request runs at a time. The flag is cleared in onError and
        // onComplete, and by reloadFeeds.
        if (isLoadingMore) {
            return;
        } else {
            isLoadingMore = true;
        }
        // The course source never fails, so an error here comes from the feeds request.
        io.reactivex.Observable
                .zip(feedsObservable, courseObservable, RecommendCombiner.INSTANCE)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        loadMoreDisposable = d;
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Object o) {
                        // Kept even while dataLoaded is false so loadFeeds can apply it after the
                        // first page; handleFeedsModel also uses it for the footer.
                        feedsModel = (NoteFeedsModel) o;
                        if (feedsModel.notePagination != null) {
                            feedsPageBreak = feedsModel.notePagination.pageBreak;
                        }
                        // The server value is taken only while card holders remain, so once false
                        // it stays false.
                        if (hasMoreCardHolder) {
                            hasMoreCardHolder = feedsModel.hasMoreCardHolder;
                        }
                        if (feedsModel.coursePagination != null) {
                            coursePageBreak = feedsModel.coursePagination.pageBreak;
                        }
                        // A scroll-down load passes fromRefresh false; the parallel first load
                        // passes loadMoreEnabled.
                        if (dataLoaded) {
                            handleFeedsModel(EverHubRecommendFragment.this, feedsModel, loadMoreEnabled && !fromScrollDown);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        isLoadingMore = false;
                        // An empty first page plus a failed load-more shows the error layout;
                        // otherwise the list stays and the adapter gets
                        // setShowFooterLoading(true).
                        if (dataLoaded && feedsEmpty) {
                            netErrorGroup.setVisibility(View.VISIBLE);
                            feedsRecyclerView.setVisibility(View.GONE);
                        } else {
                            feedsAdapter.setShowFooterLoading(true);
                        }
                    }

                    @Override
                    public void onComplete() {
                        isLoadingMore = false;
                    }
                });
    }

    /**
     * Resets paging so the next load starts from the first page of notes; coursePageBreak,
     * lastCardHolderId and hasMoreCardHolder keep their values.
     */
    private void reloadFeeds() {
        // Removing before adding re-attaches a listener that handleFeedsModel may have removed and
        // keeps it from being attached twice.
        feedsRecyclerView.removeOnScrollListener(scrollListener);
        feedsRecyclerView.addOnScrollListener(scrollListener);
        // CompositeDisposable.remove also disposes the subscription, cancelling a load-more still
        // in flight.
        if (loadMoreDisposable != null) {
            disposables.remove(loadMoreDisposable);
        }
        isLoadingMore = false;
        feedsModel = null;
        dataLoaded = false;
        feedsEmpty = false;
        // Empty makes the next feeds request omit notePagination.pageBreak.
        feedsPageBreak = "";
        feedsAdapter.markRefreshPending();
        // If a first-page load is still running, isLoadingFeeds makes this return at once.
        loadFeeds();
    }

    /**
     * Static and given the fragment explicitly; fromRefresh is passed on to the adapter's
     * updateFeeds.
     */
    static void handleFeedsModel(EverHubRecommendFragment fragment, NoteFeedsModel feedsModel, boolean fromRefresh) {//处理接口拉取后端的数据
        if (null != feedsModel) {
            // A LOGIN_STATUS_CHANGED code replaces the update with a full reload; isLoadingFeeds
            // is cleared first so loadFeeds inside reloadFeeds is not blocked.
            if (null != feedsModel.commonResponse && !TextUtils.isEmpty(feedsModel.commonResponse.commonCode)
                    && feedsModel.commonResponse.commonCode.equals("LOGIN_STATUS_CHANGED")) {
                fragment.feedsPageBreak = "";
                fragment.isLoadingFeeds = false;
                fragment.reloadFeeds();
            } else {
                fragment.feedsAdapter.updateFeeds(fromRefresh, feedsModel);//更新数据
                if (feedsModel.blogNote != null && feedsModel.blogNote.size() != 0) {
                    String lastRecomBlogId = ((NoteFeedsItem) AppUtils.getFromEnd(feedsModel.blogNote, 1)).noteGuid;
                }
                // The id comes from the end of the card-holder list and is sent with the next
                // feeds request.
                if (feedsModel.cardHolder != null && feedsModel.cardHolder.size() != 0) {
                    CardGroupInfo cardGroupInfo = (CardGroupInfo) AppUtils.getFromEnd(feedsModel.cardHolder, 1);
                    fragment.lastCardHolderId = String.valueOf(cardGroupInfo.CardHolderId);
                }
                //pull to loadMore
                boolean update_everhub_home_list = ConfigManager.getInstance().getConfig("discovery_home_list_pull_loadMore_enabled", Boolean.FALSE).booleanValue();
                if (!update_everhub_home_list) {
                    if (fragment.feedsModel != null && feedsModel.blogNote != null) {
                        // The footer hint shows only while a next page break exists, and it is
                        // applied only after a load-more result has been stored.
                        boolean hasMore = feedsModel.notePagination != null && !TextUtils.isEmpty(feedsModel.notePagination.pageBreak);
                        fragment.feedsAdapter.setShowFooterHint(hasMore);
                        // A present but empty page break means every note is loaded, so scrolling
                        // stops starting new requests until reloadFeeds re-attaches the listener.
                        if (feedsModel.notePagination != null && TextUtils.isEmpty(feedsModel.notePagination.pageBreak)) {
                            fragment.feedsRecyclerView.removeOnScrollListener(fragment.scrollListener);//笔记已全部加载，移除滚动监听
                        }
                    }
                } else {//加载更多逻辑
                    if (feedsModel.notePagination != null) {
                        boolean hasMore = !TextUtils.isEmpty(feedsModel.notePagination.pageBreak);
                    }
                    // With no card holders left, the next feeds request sends no lastCardHolderId.
                    if (!feedsModel.hasMoreCardHolder) {
                        fragment.lastCardHolderId = "";
                    }
                }
            }
        }
    }

    @Keep
    @RxBusSubscribe
    public void refreshData(RefreshRecommend refreshRecommend) {
        // Reloads only when the event asks for a refresh while the error layout is showing;
        // otherwise the event is ignored.
        if (refreshRecommend.getRefresh() && netErrorGroup.getVisibility() == View.VISIBLE) {
            refreshLayout.setRefreshing(true);
            reloadFeeds();
        }
    }

    public void showUserSurvey() {
        // Shown only when the config has at least one interest-tag option.
        if (EverhubConfigHolder.getInstance().getConfig().tagOfInterestOption != null && EverhubConfigHolder.getInstance().getConfig().tagOfInterestOption.size() != 0) {
            ViewStub everhubUserSurveyViewStub = rootView.findViewById(R.id.everhub_user_survey_view_stub);
            // A ViewStub can be inflated once, after which it is gone from the layout, so this
            // method expects a single call per view.
            View dialogView = everhubUserSurveyViewStub.inflate();
            userSurveyDialog = dialogView.findViewById(R.id.survey_dialog);
            userSurveyDialog.setOnDialogClickListener(new EverhubUserSurveyDialog.DialogRefreshListener() {
                @Override
                public void onRefresh() {
                    reloadFeeds();
                }
            });
        }
    }

}
