package com.ellevio.lib.reader.params;

import java.util.ArrayList;

/**
 * Tag data to store on the reader.
 */
public class StoredDataList extends ArrayList<String> {
}
