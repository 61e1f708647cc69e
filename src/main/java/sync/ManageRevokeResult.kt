/*
 * Pairs the two string lists remoteNbsToWipe and nonLinkedNotebooks as one immutable value.
 */
package sync

data class ManageRevokeResult(val remoteNbsToWipe: List<String>, val nonLinkedNotebooks: List<String>)
