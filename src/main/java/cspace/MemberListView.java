package cspace;

import java.util.List;

import cspacemodel.SpaceMember;

/** A screen that lists the members of a co-space. */
public interface MemberListView {
    void showMembers(List<SpaceMember> members);
}
