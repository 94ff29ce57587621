/*
 * Robolectric unit tests that call the models, parsers and utilities directly with hand-built JSON
 * strings, without opening an activity. Only the failure test needs the application context, for
 * its toast. Two small builders make resolutions that differ only in task type and executor rows,
 * so each validity assertion varies a single rule.
 */
package com.galmefen.docnet;

import com.galmefen.docnet.models.ActionInfo;
import com.galmefen.docnet.models.DocumentInfo;
import com.galmefen.docnet.models.FolderEnvelopeInfo;
import com.galmefen.docnet.models.ResolutionExecutorInfo;
import com.galmefen.docnet.models.StuffUnitInfo;
import com.galmefen.docnet.models.dialog_result.MovementInfo;
import com.galmefen.docnet.models.dialog_result.ResolutionInfo;
import com.galmefen.docnet.services.parsers.DocumentListDataParser;
import com.galmefen.docnet.services.parsers.FolderListDataParser;
import com.galmefen.docnet.services.parsers.StuffUnitListDataParser;
import com.galmefen.docnet.utils.ExceptionUtils;
import com.galmefen.docnet.utils.JsonUtils;
import com.tordera.certificateAuthority.endUser.libraries.signJava.EndUserResourceExtractor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the screens rest on: what a resolution needs, how run parameters are paged and
 * changed, how the server's answers are read and failures shown, and how the signing library
 * unpacks.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * A null id leaves the executor id unset, which models a row with no person chosen.
     */
    private static ResolutionExecutorInfo executor(Long id, String role) {
        ResolutionExecutorInfo executor = new ResolutionExecutorInfo();
        if (id != null) executor.setExecutorId(id);
        executor.setRoleCode(role);
        return executor;
    }

    /**
     * Every resolution built here gets the short text "Text", so only the task type and the rows
     * decide validity unless a test clears the text.
     */
    private static ResolutionInfo resolution(String taskType, ResolutionExecutorInfo... executors) {
        ResolutionInfo resolution = new ResolutionInfo();
        resolution.setShortText("Text");
        resolution.setTaskType(taskType);
        ArrayList<ResolutionExecutorInfo> list = new ArrayList<>();
        for (ResolutionExecutorInfo executor : executors) list.add(executor);
        resolution.setPerformers(list);
        return resolution;
    }

    @Test
    public void resolutionNeedsTextAMainExecutorAndFilledRowsUnlessForInformation() {
        // Valid only with at least one MAIN executor and every row filled. Rows with only INFO, a
        // row without an id, or no rows at all are each invalid.
        assertTrue(resolution("ONDATE", executor(1L, "MAIN"), executor(2L, "INFO")).isValid());
        assertFalse(resolution("ONDATE", executor(2L, "INFO")).isValid());
        assertFalse(resolution("ONDATE", executor(1L, "MAIN"), executor(null, "INFO")).isValid());
        assertFalse(resolution("ONDATE").isValid());
        // A FORINFORMATION resolution passes even with an empty row.
        assertTrue(resolution("FORINFORMATION", executor(null, "")).isValid());
        ResolutionInfo noText = resolution("ONDATE", executor(1L, "MAIN"));
        noText.setShortText("");
        assertFalse(noText.isValid());
    }

    @Test
    public void resolutionParamsCarryTermControlAndExecutorsAsText() throws Exception {
        ResolutionInfo resolution = resolution("ONDATE", executor(7L, "MAIN"));
        // The calendar month is zero-based: (2027, 1, 1) is 1 February, sent as
        // "2027-02-01T00:00:00Z".
        resolution.setExecutionTerm(new GregorianCalendar(2027, 1, 1));
        resolution.setForMyControl(true);
        ActionInfo action = new ActionInfo();
        // The ID 5 from the action's existing execParams is carried into the result.
        action.getRunparams().put("execParams", "{\"ID\":5,\"entity\":\"doc_resolutionitem\"}");
        JSONObject params = new JSONObject(resolution.getActionRunparams(action));
        assertEquals("2027-02-01T00:00:00Z", params.getString("executionTerm"));
        assertEquals(1, params.getInt("forMyControl"));
        assertEquals(5, params.getInt("ID"));
        JSONObject executor = new JSONArray(params.getString("executors")).getJSONObject(0);
        assertEquals(7, executor.getLong("ID"));
        assertEquals("MAIN", executor.getString("role"));

        // The term is set two days back rather than one, so the check does not depend on the time
        // of day it runs.
        GregorianCalendar yesterday = new GregorianCalendar();
        yesterday.add(GregorianCalendar.DAY_OF_MONTH, -2);
        resolution.setExecutionTerm(yesterday);
        assertTrue(resolution.isExecutionTermLessThanToday());
        resolution.setExecutionTerm(new GregorianCalendar(2099, 0, 1));
        assertFalse(resolution.isExecutionTermLessThanToday());
    }

    @Test
    public void movementParamsDropAnEmptyCommentAndSendBothIds() throws Exception {
        MovementInfo movement = new MovementInfo();
        movement.setToID(100);
        movement.setWhomID(3);
        ActionInfo action = new ActionInfo();
        // The old notes are removed from the result because the movement has no comment, while
        // both ids are added.
        action.getRunparams().put("execParams", "{\"ID\":5,\"notes\":\"old\"}");
        JSONObject params = new JSONObject(movement.getActionRunparams(action));
        assertFalse(params.has("notes"));
        assertEquals(100, params.getLong("toID"));
        assertEquals(3, params.getLong("whomID"));
    }

    @Test
    public void runParamsArePagedAndChangedWhereTheyLive() throws Exception {
        // A null context is enough for these calls, which only transform strings.
        JsonUtils utils = new JsonUtils(null);
        // Page 2 with a limit of 10 gives start = 2 × 10 = 20.
        JSONObject options = new JSONArray(utils.getPagedRunParams("[{\"entity\":\"e\"}]", 2))
                .getJSONObject(0).getJSONObject("options");
        assertEquals(20, options.getInt("start"));
        assertEquals(10, options.getInt("limit"));

        // In an array, the value goes into the first element's execParams; a plain object gets it
        // at the top level.
        String nested = utils.updateRunparamsValue("[{\"entity\":\"e\",\"execParams\":{\"docID\":1}}]", "templateID", 4L);
        assertEquals(4, new JSONArray(nested).getJSONObject(0).getJSONObject("execParams").getLong("templateID"));
        String flat = utils.updateRunparamsValue("{\"entity\":\"e\"}", "templateID", 4L);
        assertEquals(4, new JSONObject(flat).getLong("templateID"));
        // Updating an array with two elements leaves the second element's entity in place.
        String both = utils.updateRunparamsValue("[{\"execParams\":{}},{\"entity\":\"second\"}]", "templateID", 4L);
        assertEquals("second", new JSONArray(both).getJSONObject(1).getString("entity"));

        assertEquals("9", utils.extractRunparamsValue("[{\"execParams\":{\"ID\":9}}]", "ID"));
        // In a plain object, the top-level ID 3 is read rather than the 9 in execParams.
        assertEquals("3", utils.extractRunparamsValue("{\"ID\":3,\"execParams\":{\"ID\":9}}", "ID"));
        // Input that is not JSON is returned unchanged.
        assertEquals("not json", utils.getPagedRunParams("not json", 1));
    }

    @Test
    public void failuresAreShownEvenWithoutAMessage() {
        // A failure with no message still counts as an error.
        assertFalse(new JsonUtils(RuntimeEnvironment.getApplication()).CheckNoJsonError("{\"success\":false}"));
        new ExceptionUtils(RuntimeEnvironment.getApplication()).Handle(new IOException());
        // An IOException without a message is shown as its class name.
        assertEquals("java.io.IOException", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLibraryArchiveUnzipsInAFolderReachedThroughALink() throws Exception {
        Path folder = Files.createTempDirectory("libs");
        // The zip is written and unpacked through a symbolic link to the temp folder, and the
        // result is checked through the real folder.
        Path link = Files.createSymbolicLink(folder.resolveSibling(folder.getFileName() + "-link"), folder);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(link.resolve("bundle.zip").toFile()))) {
            zip.putNextEntry(new ZipEntry("lib.so"));
            zip.write(new byte[]{1, 2});
            zip.closeEntry();
        }
        EndUserResourceExtractor.UnzipFile(link.resolve("bundle.zip").toString());
        // The archive is unpacked into a folder named after it without ".zip", so the 2-byte entry
        // lands at bundle/lib.so.
        assertEquals(2, Files.size(folder.resolve("bundle/lib.so")));
    }

    @Test
    public void answersAreReadWithTheirDefaults() {
        // resultData is itself a JSON string, so the inner quotes are escaped twice.
        ArrayList<DocumentInfo> documents = new DocumentListDataParser(null,
                "[{\"resultData\":\"[{\\\"ID\\\":5,\\\"docID\\\":6,\\\"status\\\":2,\\\"header\\\":\\\" Title <br><BR>\\\","
                        + "\\\"content\\\":null,\\\"details\\\":[{\\\"content\\\":\\\"a\\\"},{\\\"content\\\":\\\"b\\\"}],\\\"actions\\\":[]}]\"}]").getData();
        assertEquals(1, documents.size());
        // The header is trimmed and its br tags are removed in either case; null content becomes
        // an empty string; the detail is the last details entry, "b".
        assertEquals("Title", documents.get(0).getHeader());
        assertEquals("", documents.get(0).getContent());
        assertEquals("b", documents.get(0).getDetail());

        ArrayList<StuffUnitInfo> units = new StuffUnitListDataParser(null,
                "[{\"resultData\":{\"fields\":[\"ID\",\"caption\"],\"data\":[[3,\"Коваленко Олена (Юрист)\"],[4,\"Без посади\"]]}}]").getData();
        assertEquals(2, units.size());
        assertEquals(3, units.get(0).getID());
        // Without a parentID field, the parent is 0.
        assertEquals(0, units.get(1).getParentID());
        ArrayList<StuffUnitInfo> tree = new StuffUnitListDataParser(null,
                "[{\"resultData\":{\"fields\":[\"ID\",\"parentID\",\"caption\"],\"data\":[[1,null,\"Рада\"],[3,1,\"Коваленко Олена (Юрист)\"]]}}]").getData();
        assertEquals(2, tree.size());
        // A null parentID is also read as 0.
        assertEquals(0, tree.get(0).getParentID());
        assertEquals(1, tree.get(1).getParentID());

        FolderEnvelopeInfo folders = new FolderListDataParser(null, "{\"success\":true,\"result\":["
                + "{\"name\":\"a\",\"tabs\":[{\"name\":\"x\",\"isDefault\":true},{\"name\":\"y\",\"isDefault\":true}]},"
                + "{\"name\":\"b\",\"tabs\":[{\"name\":\"x\"}]}]}").getData();
        // With two default tabs, the selected tab is index 1; with no default tab, it is -1.
        assertEquals(1, folders.getResult().get(0).getSelectedTab());
        assertEquals(-1, folders.getResult().get(1).getSelectedTab());
    }
}
