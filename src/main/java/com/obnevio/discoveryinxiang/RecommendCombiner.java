/*
 * Combines a note feed with a course list by copying the course model's curriculums and pagination
 * onto the NoteFeedsModel, then returning that same feed object.
 */
package com.obnevio.discoveryinxiang;

import com.obnevio.discoveryinxiang.model.NoteFeedsModel;
import com.obnevio.discoveryinxiang.model.RecommendCourseModel;

import io.reactivex.functions.BiFunction;

public final class RecommendCombiner implements BiFunction {
    public static final RecommendCombiner INSTANCE = new RecommendCombiner();

    private RecommendCombiner() {
    }

    @Override
    public final Object apply(Object first, Object second) {
        // The casts require the first source to emit NoteFeedsModel and the second
        // RecommendCourseModel; reversing them throws ClassCastException.
        NoteFeedsModel t1 = (NoteFeedsModel) first;
        RecommendCourseModel t2 = (RecommendCourseModel) second;
        int interval = EverHubRecommendFragment.cardHolderInterval;
        t1.courses = t2.getCurriculums();
        t1.coursePagination = t2.getPagination();
        return t1;
    }
}
