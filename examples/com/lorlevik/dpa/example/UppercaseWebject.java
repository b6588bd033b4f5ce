package com.lorlevik.dpa.example;

import com.lorlevik.dpa.toolkit.adapter.core.DPAdapterWebject;
import com.lorlevik.dpa.toolkit.adapter.util.DPAException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Example custom webject, the webject author's part: for each file of its input INFILE it writes
 * an upper-case copy beside it and returns the copies as OUTFILE. An empty input file makes it
 * fail. It is listed in the sample home's xml/adapter-plugin.xml and loaded from its lib/ folder.
 */
public class UppercaseWebject extends DPAdapterWebject {

	private String status;

	@Override
	public Map<String, Vector> process(Map<String, Vector> inputParam) throws DPAException {
		Vector<String> outputs = new Vector<String>();
		try {
			for (Object path : inputParam.get("INFILE")) {
				File in = new File((String) path);
				String text = Files.readString(in.toPath());
				if (text.isEmpty())
					throw new IllegalArgumentException("The input file " + in.getName() + " is empty");
				File out = new File(in.getParentFile(), "upper-" + in.getName());
				Files.writeString(out.toPath(), text.toUpperCase());
				outputs.add(out.getPath());
			}
		} catch (IOException e) {
			throw new DPAException(e);
		}
		Map<String, Vector> result = new Hashtable<String, Vector>();
		result.put("OUTFILE", outputs);
		status = SUCCESS;
		return result;
	}

	@Override
	public String getStatus() {
		return status;
	}
}
