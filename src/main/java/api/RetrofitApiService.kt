/*
 * Declares the co-space endpoints as Retrofit methods that return RxJava Observables, so nothing
 * is sent until a caller subscribes, and each subscription makes its own request. Every POST
 * method has the same shape: the session token in the auth header, a JsonObject the caller builds
 * as the body, and a fixed application/json Content-Type header. Only the check-update call is a
 * GET, and its parameters travel in a query map. The reply bean differs from call to call, so each
 * caller must read the fields of the type its own method names.
 */
package api

import com.google.gson.JsonObject
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import com.obnevio.retrofit.bean.velvitra.JoinPermissionResponseBean
import com.obnevio.retrofit.bean.velvitra.MemberListBean
import com.obnevio.retrofit.bean.velvitra.NoteBookListBean
import com.obnevio.retrofit.bean.velvitra.NotesMetadataListBean
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.bean.velvitra.SpaceDataResponse
import com.obnevio.retrofit.bean.velvitra.SpaceLimitBean
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * The co-space (shared space) service of the account's host: spaces, their members, notebooks, notes and
 * tombstones. Every call takes the account's auth token and a JSON body, and answers with the bean that
 * extends CommonResponseBean (status 0 is success).
 */
interface RetrofitApiService {

    /**
     * Syncs spaces. Unlike the list and get calls, it answers with SpaceDataResponse, so its
     * result is read through that bean.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/space/sync")
    fun velvitraSync(@Header("auth") session: String, @Body body: JsonObject): Observable<SpaceDataResponse>

    /**
     * Lists spaces. It answers with a SpaceBean, the same type that fetchSpace, deleteSpaces and
     * clearSpace return.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/space/list")
    fun velvitraGetSpace(@Header("auth") session: String, @Body body: JsonObject): Observable<SpaceBean>

    /**
     * Fetches one space through space/get, with whatever identifies it in the caller's body.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/space/get")
    fun fetchSpace(@Header("auth") session: String, @Body body: JsonObject): Observable<SpaceBean>

    /**
     * Creates a space. Like most write calls here, it answers with UpdateDataBean.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/space/create")
    fun createSpace(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    /**
     * Renames a space. The interface adds nothing to the body, so the caller must put in every
     * field the service needs.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/space/rename")
    fun renameSpace(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    /**
     * Deletes one space and answers with UpdateDataBean, while the batch form below answers with
     * SpaceBean.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/space/delete")
    fun deleteSpace(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    /**
     * Deletes several spaces in one request. Its SpaceBean reply differs from the single delete's,
     * so the two results cannot be handled alike.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/space/batch-delete")
    fun deleteSpaces(@Header("auth") session: String, @Body body: JsonObject): Observable<SpaceBean>

    /**
     * Clears a space through its own path, separate from delete, and answers with a SpaceBean.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/space/clear")
    fun clearSpace(@Header("auth") session: String, @Body body: JsonObject): Observable<SpaceBean>

    /** Brings deleted space "spaceId" back (written like the note restore call). */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/space/restore")
    fun restoreSpace(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    /**
     * Leaves a space and answers with UpdateDataBean, like the other single-space writes.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/space/leave")
    fun leaveSpace(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    /**
     * Looks a space up by name. Although it only reads, it answers with UpdateDataBean rather than
     * SpaceBean.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/space/query-by-name")
    fun querySpaceByName(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    /**
     * Asks for the space limits. It is the only call here that answers with SpaceLimitBean.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/space/limit")
    fun querySpaceLimit(@Header("auth") session: String, @Body body: JsonObject): Observable<SpaceLimitBean>

    /**
     * Changes the join permission. The read side is fetchJoinPermission, which answers with a
     * different bean.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/space/join-permission/update")
    fun updateJoinPermission(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    /** The invite link of space "spaceId" (written like the join-permission calls). */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/space/share-link")
    fun fetchShareLink(@Header("auth") session: String, @Body body: JsonObject): Observable<com.obnevio.retrofit.bean.velvitra.ShareLinkResponseBean>

    /**
     * Reads the join permission with a POST and a JSON body rather than a GET, as every call here
     * except checkSpaceUpdate does.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/space/join-permission")
    fun fetchJoinPermission(@Header("auth") session: String, @Body body: JsonObject): Observable<JoinPermissionResponseBean>

    /**
     * Answers a join request. It returns the nested CommonResponseChildBean, the same type that
     * checkSpaceUpdate returns.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/space/join-request/respond")
    fun respondToJoinRequest(@Header("auth") session: String, @Body body: JsonObject): Observable<CommonResponseBean.CommonResponseChildBean>

    /**
     * Cancels a join request and answers with the plain CommonResponseBean, not its child bean.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/space/join-request/cancel")
    fun cancelRequest(@Header("auth") session: String, @Body body: JsonObject): Observable<CommonResponseBean>

    /**
     * Lists members into a MemberListBean, the only call that returns that type.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/member/list")
    fun queryMember(@Header("auth") session: String, @Body body: JsonObject): Observable<MemberListBean>

    /**
     * Invites users. The caller's body says whom to invite, and the reply is an UpdateDataBean.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/member/invite")
    fun inviteUsers(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    /**
     * Sets a member's role through member/set-role and answers with UpdateDataBean.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/member/set-role")
    fun setMemberRole(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    /**
     * Removes a member from a space and answers with UpdateDataBean.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/member/remove")
    fun removeMember(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    /**
     * Lists notebooks into a NoteBookListBean.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/notebook/list")
    fun queryNoteBook(@Header("auth") session: String, @Body body: JsonObject): Observable<NoteBookListBean>

    /**
     * Creates a notebook through the plain create path.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/notebook/create")
    fun createNotebook(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    /**
     * Creates a notebook through create-from-legacy, a separate path from the plain create above.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/notebook/create-from-legacy")
    fun createSpaceNotebook(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    /**
     * Posts to notebook/sync-legacy, although the method is named for updating a space note.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/notebook/sync-legacy")
    fun updateSpaceNote(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    /**
     * Renames a notebook and answers with UpdateDataBean.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/notebook/rename")
    fun renameNotebook(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    /**
     * Deletes a notebook. This path is separate from notebook/remove below.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/notebook/delete")
    fun deleteNotebook(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    /**
     * Removes a notebook through its own path, distinct from notebook/delete.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/notebook/remove")
    fun removeNotebook(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    /**
     * Moves a notebook into a space through notebook/move-to-space.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/notebook/move-to-space")
    fun setNotebookSpace(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    /**
     * Adds notes to a notebook and answers with UpdateDataBean.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/notebook/add-notes")
    fun addNotesToNotebook(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    /**
     * Lists notes into a NotesMetadataListBean, the only call that returns that type.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/note/list")
    fun queryNote(@Header("auth") session: String, @Body body: JsonObject): Observable<NotesMetadataListBean>

    /**
     * Gets one note, yet answers with UpdateDataBean rather than a note bean, so callers read that
     * bean's fields.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/note/get")
    fun getNote(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    /**
     * Copies a note and answers with UpdateDataBean.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/note/copy")
    fun copyNote(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    /**
     * Deletes one note and answers with UpdateDataBean, while the batch delete below answers with
     * CommonResponseBean.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/note/delete")
    fun deleteNote(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    /**
     * Deletes several notes in one request and answers with the plain CommonResponseBean.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/note/batch-delete")
    fun deleteNotes(@Header("auth") session: String, @Body body: JsonObject): Observable<CommonResponseBean>

    /**
     * Archives notes and answers with UpdateDataBean.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/note/archive")
    fun archiveNotes(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    /**
     * Restores notes. restoreSpace above posts the same kind of body to the space path.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/note/restore")
    fun restoreNotes(@Header("auth") session: String, @Body body: JsonObject): Observable<UpdateDataBean>

    /**
     * Lists tombstones but answers with the plain CommonResponseBean, so whatever the service
     * returns must be read from that base bean.
     */
    @Headers("Content-Type: application/json")
    @POST("/third/co-space/v1/tombstone/list")
    fun queryTombstone(@Header("auth") session: String, @Body body: JsonObject): Observable<CommonResponseBean>

    /** Whether space spaceId changed since timestamp; the query carries spaceId, timestamp and the signed key. */
    @GET("/third/co-space/v1/space/check-update")
    fun checkSpaceUpdate(@Header("auth") session: String, @QueryMap params: Map<String, String>): Observable<CommonResponseBean.CommonResponseChildBean>
}
