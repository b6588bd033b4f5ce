package com.lorlevik.dpa.toolkit.adapter.core;

import static com.lorlevik.dpa.toolkit.adapter.HostListener.values;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.infoengine.log.LogWriter;
import com.infoengine.object.IeRequest;
import com.infoengine.object.factory.Request;
import com.lorlevik.dpa.example.ExampleHost;
import com.lorlevik.dpa.toolkit.adapter.SampleHome;

import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The context DPAdapterImpl builds for a request reaches the webject it runs.
 */
class WebjectContextTest {

	public static class ContextWebject extends DPAdapterWebject {

		@Override
		public Map<String, Vector> process(Map<String, Vector> inputParam) {
			Map<String, Vector> out = new Hashtable<String, Vector>();
			out.put("CONTEXT", new Vector<String>(List.of(serviceName, instance, getRequestContext().getWebjectName())));
			return out;
		}

		@Override
		public String getStatus() {
			return SUCCESS;
		}
	}

	@Test
	void theWebjectSeesTheServiceTheInstanceAndItsRequest() throws Exception {
		SampleHome home = SampleHome.copy();
		Files.writeString(home.file("xml/adapter-plugin.xml").toPath(), "<Adapter-webjects>"
				+ "<webjectElement webject-name='Context' webject-classname='" + ContextWebject.class.getName() + "'>"
				+ "<version major='1' minor='0'/></webjectElement><adapter-version major='1' minor='0'/></Adapter-webjects>");
		DPAdapterImpl impl = new DPAdapterImpl();
		impl.initialize("dpadapter", LogWriter.log);

		IeRequest answer = impl.processRequest(new Request(
				ExampleHost.webjectRequest(home.path(), "SYNC", "Context", "Uppercase", "ctx", null, Map.of())));

		assertEquals(List.of("dpadapter", "hostInstance", "Context"), values(answer, "groupout", "inputs", "CONTEXT"));
	}
}
