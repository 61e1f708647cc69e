package resolver

import com.evernote.client.AppAccountInfo
import com.evernote.ui.helper.ServiceHostProvider
import server.ServerType

/** Finds the service an account is on from its service host. */
object ServerTypeResolver {

    /**
     * Null when the host is none of the known services' (such as the pre-production one). A custom service
     * (ServiceHostProvider.getCustomServiceUrl) stands for the app's own service (Bootstrap).
     */
    @JvmStatic
    fun resolve(info: AppAccountInfo?): ServerType? {
        if (info != null && ServiceHostProvider.getCustomServiceUrl() != null) return ServerType.Bootstrap
        val host = info?.getServiceHost() ?: return null
        return ServerType.values().firstOrNull { it.environment.serviceHost.equals(host, ignoreCase = true) }
    }
}
