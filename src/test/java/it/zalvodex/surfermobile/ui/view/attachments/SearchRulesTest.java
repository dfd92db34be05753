/*
 * Checks two search screens without a server: setUp saves a fixed type list into DocumentService's
 * cache. Each test then builds a fragment by hand, sets the fields its task reads and calls the
 * task's methods directly on the test thread. buildRows runs SearchResultsTask on two fixed grids
 * and returns its rows for a given mode, while the saved-query test compares a rebuilt request
 * with the saved one.
 */
package it.zalvodex.surfermobile.ui.view.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.zalvodex.surfermobile.framework.StandIn;
import it.zalvodex.surfermobile.framework.api.model.SearchQuery;
import it.zalvodex.surfermobile.framework.api.model.WhereCondition;
import it.zalvodex.surfermobile.framework.storage.DocumentService;
import it.zalvodex.surfermobile.model.DcmtTypeLightDescriptor;
import it.zalvodex.surfermobile.model.MetadataSearchAttribute;
import it.zalvodex.surfermobile.model.QueryDescriptorWrapper;
import it.zalvodex.surfermobile.model.SearchResultDescriptor;
import it.zalvodex.surfermobile.model.SearchResultElement;
import it.zalvodex.surfermobile.ui.SurferUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules of the search screens on a local type cache: result rows built from the server's grid
 * (SearchResultFragment), and a saved query loaded into the type search form and sent back
 * (SearchDcmntTypeFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    /**
     * Shared by every metadata entry in TYPES, so each field carries the same permission block.
     */
    static final String PERMS = "\"Permissions\":{\"CanView\":3,\"CanSearch\":3,\"CanArchive\":3,\"CanUpdate\":3}";
    /**
     * Type 7 (Invoices) is free searchable, with system metadata 1, 5 and 10 and user metadata 101
     * and 102; type 8 (Drafts) is not, and has only user metadata 201.
     */
    static final String TYPES = "[{\"TID\":\"7\",\"Sequence\":7,\"DcmtTypeNameLocalized\":\"Invoices\",\"IsFreeSearchable\":true,"
            + "\"Permissions\":{\"CanView\":3,\"CanSearch\":3,\"CanArchive\":3,\"CanReadBlog\":1},\"Metadata\":["
            + "{\"MID\":1,\"IsSystem\":1,\"DataType\":2,\"MetadataNameLocalized\":\"DID\"," + PERMS + "},"
            + "{\"MID\":5,\"IsSystem\":1,\"DataType\":1,\"MetadataNameLocalized\":\"FileExt\"," + PERMS + "},"
            + "{\"MID\":10,\"IsSystem\":1,\"DataType\":2,\"MetadataNameLocalized\":\"IsSigned\"," + PERMS + "},"
            + "{\"MID\":101,\"IsSystem\":0,\"DataType\":1,\"MetadataNameLocalized\":\"Customer\"," + PERMS + "},"
            + "{\"MID\":102,\"IsSystem\":0,\"DataType\":2,\"MetadataNameLocalized\":\"Total\"," + PERMS + "}]},"
            + "{\"TID\":\"8\",\"Sequence\":8,\"DcmtTypeNameLocalized\":\"Drafts\",\"IsFreeSearchable\":false,"
            + "\"Permissions\":{\"CanView\":3,\"CanSearch\":3,\"CanArchive\":3,\"CanReadBlog\":1},\"Metadata\":["
            + "{\"MID\":201,\"IsSystem\":0,\"DataType\":1,\"MetadataNameLocalized\":\"Title\"," + PERMS + "}]}]";

    final Gson gson = new Gson();
    Context context;
    DocumentService documents;

    @Before
    public void setUp() throws Exception {
        StandIn.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        documents = DocumentService.getInstance(context);
        List<DcmtTypeLightDescriptor> types = gson.fromJson(TYPES, new TypeToken<List<DcmtTypeLightDescriptor>>() {}.getType());
        assertTrue(documents.saveDcmtTypes(types));
    }

    private List<SearchResultElement> buildRows(SearchResultFragment.SearchMode mode) {
        SearchResultFragment fragment = new SearchResultFragment();
        fragment.searchService = documents;
        fragment.context4 = context;
        fragment.searchMode = mode;
        // Each jsonResult row lists values in SelectMIDs order: for TID 7, [11, .PDF, 1, ACME, ""]
        // is DID 11, FileExt .PDF, IsSigned 1, Customer ACME and Total empty; TID 8 has one row,
        // DID 30 with Title Memo.
        List<SearchResultDescriptor> found = Arrays.asList(
                gson.fromJson("{\"FromTID\":7,\"DcmtsFound\":2,\"SelectMIDs\":[1,5,10,101,102],"
                        + "\"jsonResult\":[[\"11\",\".PDF\",\"1\",\"ACME\",\"\"],[\"12\",\".xml\",\"0\",\"Foo\",\"5\"]]}", SearchResultDescriptor.class),
                gson.fromJson("{\"FromTID\":8,\"DcmtsFound\":1,\"SelectMIDs\":[1,201],\"jsonResult\":[[\"30\",\"Memo\"]]}", SearchResultDescriptor.class));
        // SearchResultsTask is an inner class, so it is created on this fragment, and buildResults
        // leaves its count in fragment.foundCount.
        SearchResultFragment.SearchResultsTask task = fragment.new SearchResultsTask(found);
        assertTrue(task.buildResults());
        // 2 from Invoices plus 1 from Drafts; this holds in both modes, even when the rows leave
        // Drafts out.
        assertEquals("documents found counts every type", 3, fragment.foundCount);
        return task.elements;
    }

    @Test
    public void resultRowsJoinTheColumnsOfEachDocument() {
        List<SearchResultElement> rows = buildRows(SearchResultFragment.SearchMode.FREE_SEARCH);

        // Drafts are not free searchable: a free search lists the invoices only.
        assertEquals(2, rows.size());
        // Row 0 of grid 7: the DID column gives dId 11, FileExt keeps its case, and IsSigned "1"
        // gives true.
        SearchResultElement first = rows.get(0);
        assertEquals(11, first.dId);
        assertEquals(7, first.tId);
        assertEquals(".PDF", first.fileType);
        assertTrue(first.isSigned);
        assertEquals("an empty value adds nothing", "Customer: <b>ACME</b>", first.metadataValues);
        // Row 1, [12, .xml, 0, Foo, 5]: "0" gives isSigned false, and both user fields join as
        // Name: <b>value</b> separated by ", ", while the system fields do not appear.
        SearchResultElement second = rows.get(1);
        assertEquals(12, second.dId);
        assertFalse(second.isSigned);
        assertEquals("Customer: <b>Foo</b>, Total: <b>5</b>", second.metadataValues);

        // A search by id keeps every type.
        assertEquals(3, buildRows(SearchResultFragment.SearchMode.SEARCH_BY_ID).size());
    }

    @Test
    public void savedQueryFillsTheFormAndComesBackUnchanged() {
        // A saved query on type 7: Customer (101) with operator 7, value AC and Or set; Total
        // (102) with operator 11 and both values empty; ordered by Customer ascending, then Total
        // descending.
        String savedQuery = "{\"ID\":1001,\"IsEasyWhere\":true,\"Name\":\"mine\",\"qd\":{\"From\":{\"TID\":7},"
                + "\"Select\":[{\"MID\":101,\"Visibility\":1},{\"MID\":102,\"Visibility\":1}],"
                + "\"Where\":[{\"MID\":101,\"Operator\":7,\"Value1\":\"AC\",\"Value2\":\"\",\"Or\":true},"
                + "{\"MID\":102,\"Operator\":11,\"Value1\":\"\",\"Value2\":\"\",\"Or\":false}],"
                + "\"OrderBy\":[{\"MID\":101,\"Asc\":true},{\"MID\":102,\"Asc\":false}]}}";
        SearchDcmntTypeFragment fragment = SearchDcmntTypeFragment.newInstance(context, documents.getDcmtTypeByTid(7));
        // dataService and queryWrapper are set after newInstance and before the task runs, because
        // the task reads them.
        fragment.dataService = documents;
        fragment.queryWrapper = gson.fromJson(savedQuery, QueryDescriptorWrapper.class);

        SearchDcmntTypeFragment.AttributeLoadTask task = fragment.new AttributeLoadTask();
        // Calls onPreExecute, then doInBackground, in the order AsyncTask would, but on the test
        // thread; doInBackground must return true.
        task.onPreExecute();
        assertTrue(task.doInBackground());

        List<MetadataSearchAttribute> form = task.attributes;
        // Only 101 and 102 make up the form; system metadata 1, 5 and 10 of type 7 are left out.
        assertEquals("the searchable user fields", 2, form.size());
        assertEquals("AC", form.get(0).userField1);
        assertEquals("7", form.get(0).userOperatorKey);
        assertEquals("an operator without values is shown as the condition", form.get(1).userOperatorValue, form.get(1).userCondition);

        // Rebuilds a request for TID 7 from the filled form and the fragment's systemAttributes;
        // the remaining arguments are passed as they stand.
        SearchQuery sent = SurferUtils.buildSearchRequest(form, fragment.systemAttributes, false, 7, false, null);
        SearchQuery saved = fragment.queryWrapper.queryDescriptor;
        assertEquals(saved.where.size(), sent.where.size());
        // The round trip keeps each where condition in its saved position, with the same mid,
        // operator and Or flag.
        for (int i = 0; i < saved.where.size(); i++) {
            WhereCondition before = saved.where.get(i), after = sent.where.get(i);
            assertEquals(before.mid, after.mid);
            assertEquals(before.operator, after.operator);
            assertEquals(before.or, after.or);
        }
        assertEquals("AC", sent.where.get(0).value1);
        assertEquals(2, sent.orderBy.size());
        assertTrue(sent.orderBy.get(0).ascending);
        assertFalse(sent.orderBy.get(1).ascending);
    }
}
