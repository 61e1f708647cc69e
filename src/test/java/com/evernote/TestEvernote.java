package com.evernote;

import android.appwidget.AppWidgetManager;

import app.session.SessionStore;

import com.evernote.client.AbstractAccount;
import com.evernote.client.SyncScheduler;
import com.evernote.util.EvernoteServiceLocator;
import com.evernote.util.EvernoteStorage;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.appwidget.EldarenAppWidgetService;
import com.obnevio.eldaren.repository.SolviraTagSyncService;
import com.obnevio.eldaren.repository.db.SolviraCommentRepository;
import com.obnevio.eldaren.repository.db.SolviraRepository;
import com.obnevio.eldaren.repository.db.SolviraResRepository;
import com.obnevio.eldaren.repository.db.SolviraTagDbRepository;
import com.obnevio.home.bean.HomeRxBusBean;
import com.obnevio.library.http.LibraryServiceProvider;
import com.obnevio.utils.ClickThrottle;
import com.obnevio.utils.ClickUtils;
import com.obnevio.websocket.service.WebSocketService;

import bus.RxBus;
import feature.KollectorFeatures;
import visibility.VisibilityTracker;

import org.koin.core.context.GlobalContext;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.functions.Function0;

/**
 * The app's Application class as Robolectric runs it for each test: Robolectric creates this class in place of the
 * one the manifest names (same package, "Test" prefix), so onCreate runs unchanged. A process runs onCreate once;
 * a test run does it once per test in one JVM, so what outlives a test's app is set back around each test. Before
 * it: the storage's data directory, the tag sync's running flag, and the locator's visibility tracker (this test's
 * app gets its own). After it: the started Koin application, the library's service client, the sticky notebook
 * choice, the session's token, the web socket binding, the bus's subscribers, the static fields of one table (the URL
 * stream handler factory, the collection repositories' instances, the tap guards' times), the sync scheduler's timers,
 * the running doAsync tasks and the widget service's context. The service locator keeps its app component (and so its
 * account manager) for the JVM: the accounts a test signed in are signed out after it.
 */
public class TestEvernote extends Evernote implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
        // The storage keeps the data directory of the first app that asked for it (an earlier test's app, or its
        // threads after it ended): this test's app asks again.
        try {
            Field dataPath = EvernoteStorage.class.getDeclaredField("cachedDataPath");
            dataPath.setAccessible(true);
            dataPath.set(ServiceLocator.file(), null);
            // The tag sync's running flag outlives a test's app: an earlier test's sync that ran on after its account was gone died with it set.
            Field syncing = SolviraTagSyncService.class.getDeclaredField("syncing");
            syncing.setAccessible(true);
            ((AtomicBoolean) syncing.get(null)).set(false);
            // The locator's visibility tracker follows the activities of the app that first made it (an earlier test's app): this test's app gets its own.
            EvernoteServiceLocator.INSTANCE.setVisibilityTracker(new VisibilityTracker(this));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    /** An earlier test's app reaches its deferred startup seconds later, in this test: it would empty this test's temp folder. */
    @Override
    protected void runDeferredStartup() {
        if (RuntimeEnvironment.getApplication() == this) {
            super.runDeferredStartup();
        }
    }

    @Override
    public void afterTest(Method method) {
        GlobalContext.INSTANCE.stop();
        // The library's service client (made once, in an object) keeps the service URL of the test that first asked for it.
        LibraryServiceProvider.INSTANCE.clearService();
        // The notes home's notebook choice (a sticky bus event and the session's notebook) outlives this test's app.
        RxBus.getInstance().removeSticky(HomeRxBusBean.class);
        SessionStore.clearAuthToken();
        WebSocketService.unbindService(this); // its binding is kept in static fields, which outlive this test's app
        for (AbstractAccount account : ServiceLocator.accountManager().getAccounts()) {
            ServiceLocator.accountManager().removeAccount(account);
        }
        try {
            // The bus keeps the screens, fragments and views this test's app left open: they would take a later test's events.
            Field subscribers = RxBus.class.getDeclaredField("subscriptions");
            subscribers.setAccessible(true);
            Map<?, ?> subscriptions = (Map<?, ?>) subscribers.get(RxBus.getInstance());
            Object[] left;
            synchronized (subscriptions) {
                left = subscriptions.keySet().toArray();
            }
            for (Object subscriber : left) RxBus.getInstance().unregister(subscriber);
            // The URL stream handler factory may be set once per JVM; the collection repositories keep the database of the
            // account that first asked for them; the tap guards keep this test's clock time, which the next test's clock
            // (again from 100 ms) would not reach.
            Object[][] leftovers = {{URL.class, "factory", null}, {SolviraRepository.class, "cachedInstance", null},
                    {SolviraResRepository.class, "cachedInstance", null}, {SolviraTagDbRepository.class, "instance", null},
                    {SolviraCommentRepository.class, "INSTANCE", null},
                    {KollectorFeatures.class, "lastOperationTime", 0L}, {ClickUtils.class, "lastClickTime", 0L},
                    {ClickThrottle.class, "lastClickTime", 0L}};
            for (Object[] leftover : leftovers) {
                Field field = ((Class<?>) leftover[0]).getDeclaredField((String) leftover[1]);
                field.setAccessible(true);
                field.set(null, leftover[2]);
            }
            // The locator's sync scheduler keeps each user's sync timer: the next test's user (its stand-in's same id) would
            // find its first sync not due.
            Field timers = SyncScheduler.class.getDeclaredField("backoffs");
            timers.setAccessible(true);
            ((Map<?, ?>) timers.get(ServiceLocator.foregroundSync())).clear();
            // A doAsync task still running would post its uiThread block into the next test's main looper: wait it out.
            awaitRunningDoAsyncTasks();
            // The widget service keeps the app's context and widget manager in its companion, made once (lazy).
            unmake("appContext$delegate", Evernote::getAppContext);
            unmake("appWidgetManager$delegate", () -> AppWidgetManager.getInstance(Evernote.getAppContext()));
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits (up to 5 s) until no doAsync task runs or waits: their uiThread blocks are then posted to the main looper. */
    public static void awaitRunningDoAsyncTasks() throws ReflectiveOperationException, InterruptedException {
        Field async = Class.forName("org.jetbrains.anko.AsyncKt").getDeclaredField("asyncExecutor");
        async.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) async.get(null);
        for (int i = 0; i < 100 && executor.getActiveCount() + executor.getQueue().size() > 0; i++) Thread.sleep(50);
    }

    /** Sets the widget service's lazy value back to unmade, to be made again by this initializer. */
    private static void unmake(String delegate, Function0<Object> initializer) throws ReflectiveOperationException {
        Field field = EldarenAppWidgetService.class.getDeclaredField(delegate);
        field.setAccessible(true);
        Object lazy = field.get(null);
        Field value = lazy.getClass().getDeclaredField("_value");
        value.setAccessible(true);
        value.set(lazy, Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null));
        Field make = lazy.getClass().getDeclaredField("initializer");
        make.setAccessible(true);
        make.set(lazy, initializer);
    }
}
