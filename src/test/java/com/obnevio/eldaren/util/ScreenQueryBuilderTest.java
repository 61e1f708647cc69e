/*
 * Checks the SQL that ScreenQueryBuilder assembles from a screen's type, source and no-tag flag,
 * and the type codes it derives from a type filter list.
 */
package com.obnevio.eldaren.util;

import static org.junit.Assert.assertEquals;

import solvira.SolviraType;

import java.util.Arrays;
import java.util.Collections;

import eldaren.model.ShowFrom;
import eldaren.model.TypeFilterOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenQueryBuilderTest {

    private final ScreenQueryBuilder builder = ScreenQueryBuilder.INSTANCE;

    @Test
    public void buildsTheCollectionQueryFromTheScreenConditions() {
        // Star screen with the flag set: star, not archived, at least one comment, no tags, and
        // the comment type's single code, newest collect_time first; the expected text keeps its
        // trailing space.
        assertEquals("SELECT * FROM collections where is_star = 1 and is_archive = 0 and commentCount > 0 and "
                        + "tags is null and type in (1) order by collect_time DESC ",
                builder.buildQuery(SolviraType.COMMENT_TYPE, ShowFrom.FROM_STAR, true).getSql());
        // Archive screen without the flag: no star, comment or tag clause, and the collection type
        // expands to codes 1 through 6.
        assertEquals("SELECT * FROM collections where is_archive = 1 and type in (1,2,3,4,5,6) "
                        + "order by collect_time DESC ",
                builder.buildQuery(SolviraType.COLLECTION_TYPE, ShowFrom.FROM_ARCHIVE, false).getSql());
    }

    @Test
    public void typeFilterListReplacesTheTypesUnlessItIsNoLimit() {
        // Image and file options give codes 2 and 6 in list order, in place of the shorthand
        // type's own code.
        assertEquals(Arrays.asList(2, 6), builder.getCollectionTypes(SolviraType.SHORTHAND_TYPE,
                Arrays.asList(TypeFilterOption.TYPE_IMG, TypeFilterOption.TYPE_FILE)));
        // The no-limit option leaves the shorthand type's own list, the single code 5.
        assertEquals(Collections.singletonList(5), builder.getCollectionTypes(SolviraType.SHORTHAND_TYPE,
                Collections.singletonList(TypeFilterOption.TYPE_NO_LIMIT)));
    }
}
