package com.crashlytics.tools.android.project.codemapping;

import com.crashlytics.api.WebApiStandInRule;
import com.crashlytics.tools.android.DeveloperTools;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CodeMappingUploaderTest {
  @Rule public WebApiStandInRule webApi = new WebApiStandInRule();
  @Rule public TemporaryFolder temp = new TemporaryFolder();

  @Test
  public void theServerHoldsTheFileWithItsFieldsAndRefusesAnUnknownKey() throws Exception {
    byte[] content = {0x1f, (byte) 0x8b, 8, 0, 1, 2, 3};
    File mapping = temp.newFile("abc123.cSYM.gz");
    Files.write(mapping.toPath(), content);
    Map<String, String> fields = new HashMap<String, String>();
    fields.put("code_mapping[type]", "csym");
    fields.put("code_mapping[executables][][arch]", "arm64-v8a");
    CodeMappingUploader uploader = new CodeMappingUploader(DeveloperTools.createWebApi());

    assertTrue(uploader.uploadCodeMappingFile(mapping, fields, WebApiStandInRule.API_KEY));
    assertArrayEquals(content, Files.readAllBytes(webApi.stored("code_mappings/1/abc123.cSYM.gz").toPath()));
    Properties stored = webApi.storedProperties("code_mappings/1/fields.properties");
    assertEquals("csym", stored.getProperty("code_mapping[type]"));
    assertEquals("arm64-v8a", stored.getProperty("code_mapping[executables][][arch]"));
    assertEquals(WebApiStandInRule.API_KEY, stored.getProperty("api_key"));

    assertFalse(uploader.uploadCodeMappingFile(mapping, fields, "89abcdef0123456789abcdef0123456789abcde0"));
    assertFalse(webApi.stored("code_mappings/2").exists());
  }
}
