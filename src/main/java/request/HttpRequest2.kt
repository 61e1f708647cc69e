package request

import network.HttpClient

/** The request builder [HttpClient.newRequest] hands out. */
open class HttpRequest2(client: HttpClient = HttpClient.getInstance()) : HttpRequest(client)
