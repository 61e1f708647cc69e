package resolver

import com.evernote.client.AppAccountInfo
import server.ServerType

/** Finds the service an account is on from its service host. */
object ServerTypeResolver {

    /** Null when the host is none of the known services' (such as the pre-production one). */
    @JvmStatic
    fun resolve(info: AppAccountInfo?): ServerType? {
        val host = info?.getServiceHost() ?: return null
        return ServerType.values().firstOrNull { it.environment.serviceHost.equals(host, ignoreCase = true) }
    }
}
