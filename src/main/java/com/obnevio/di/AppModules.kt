/*
 * Koin dependency graph for the app, declaring how each service, repository and view model is
 * built on request. Gson, the library service, LibraryRepository, the member store and the profile
 * cache are shared singletons, while use cases, the account and member repositories are factories
 * rebuilt on each request. Parameters given to a view model are forwarded with get { params } into
 * ProfileUseCase and CommentDomain, which read an optional String from them.
 */
package com.obnevio.di

import com.evernote.client.AbstractAccount
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.obnevio.eldaren.repository.SolviraDetailViewModel
import com.obnevio.eldaren.repository.PublishSolviraDetailVM
import com.obnevio.eldaren.viewmodel.SolviraAttachmentViewModel
import com.obnevio.library.http.LibraryServiceProvider
import com.obnevio.library.repository.LibraryRepository
import com.obnevio.library.viewmodel.LibraryDetailViewModel
import com.obnevio.library.viewmodel.LibraryViewModel
import com.obnevio.supernote.comment.data.VelviTraMemberRepositoryImpl
import com.obnevio.supernote.comment.data.NoteBookMemberRepositoryImpl
import com.obnevio.supernote.comment.data.RecentContactsRepositoryImpl
import com.obnevio.supernote.comment.data.SingleNoteShareMemberRepositoryImpl
import com.obnevio.supernote.comment.data.UserProfileRepositoryImpl
import com.obnevio.supernote.comment.domain.CommentDomain
import com.obnevio.supernote.comment.domain.ProfileUseCase
import com.obnevio.supernote.comment.viewmodel.CommentViewModel
import com.obnevio.supernote.comment.viewmodel.MentionListViewModel
import com.obnevio.supernote.comment.viewmodel.ShareToMentionViewModel
import jalsavan.FlaggedMemberFetcher
import jalsavan.MemberListFetcher
import jalsavan.MemberSyncService
import jalsavan.JalsaVanFetcher
import jalsavan.JalsaVanRepository
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import profile.ProfileInfoCache
import velvitra.VelviTraMemberStore

object AppModules {

/**
 * Definitions are resolved by type at runtime, so the order they are declared in does not matter.
 */
val module = org.koin.dsl.module {
    // Gson
    single { Gson() }

    //LibraryHttp
    single {
        LibraryServiceProvider.getService()
    }

    //仓库
    single {
        LibraryRepository(get(), get())
    }

    single {
        VelviTraMemberStore()
    }

    single { ProfileInfoCache }
    // getOrNull(String::class) takes the first String in the parameters, so without one the use
    // case gets null instead of failing.
    factory { params ->
        ProfileUseCase(get(), get(), get(), get(), get(), get(), params.getOrNull(String::class))
    }
    factory { param -> CommentDomain(get(), param.getOrNull(String::class)) }

    // As a factory, each injection asks the account manager again, so consumers get the account
    // current at that moment, not one captured earlier.
    factory<AbstractAccount> { ServiceLocator.accountManager().getAccount() }

    factory<JalsaVanRepository> { SingleNoteShareMemberRepositoryImpl(get(), androidApplication()) }
    factory<JalsaVanFetcher> { VelviTraMemberRepositoryImpl(get(), get()) }
    factory<FlaggedMemberFetcher> { NoteBookMemberRepositoryImpl(androidContext(), get()) }
    factory<MemberListFetcher> { RecentContactsRepositoryImpl(get()) }
    factory<MemberSyncService> { UserProfileRepositoryImpl(get()) }

    //储藏馆
    viewModel { LibraryViewModel(get()) }
    // the view model's parameters are handed on to the injected use cases
    viewModel { params -> ShareToMentionViewModel(get { params }, params.get()) }
    // The same parameters feed both injected dependencies and the view model's own optional
    // String, so one String reaches all three.
    viewModel { params -> CommentViewModel(get { params }, get { params }, params.getOrNull(String::class), androidApplication()) }
    // params.get() has no fallback, so callers must pass a parameter of the expected type.
    viewModel { params -> MentionListViewModel(get { params }, get { params }, params.get()) }
    viewModel { LibraryDetailViewModel(get()) }
    //Solvira
    viewModel { SolviraDetailViewModel() }
    viewModel { PublishSolviraDetailVM() }
    viewModel { SolviraAttachmentViewModel() }
}
}
