/*
 * Runs DataGenerator's main and checks the cascade file against its .actions and .comm companions,
 * then checks that a short plain-format run still writes rows.
 */
package it.cnr.icar.datagenerators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class DataGeneratorTest {

	@TempDir
	Path dir;

	@Test
	@Timeout(value=60,threadMode=Timeout.ThreadMode.SEPARATE_THREAD)
	void writesCascades() throws Exception{
		String file=dir.resolve("c.data").toString();
		DataGenerator.main(new String[]{"-nitems","100","-ntrans","200","-nusers","300","-nclasses","10","-random","-file",file});
		List<String> rows=Files.readAllLines(Path.of(file));
		List<String> actions=Files.readAllLines(Path.of(file+".actions"));
		List<String> comm=Files.readAllLines(Path.of(file+".comm"));
		assertEquals("CASCADE\tCOMMUNITY\tUSERID\tITEMID\tTIMESTAMP",rows.get(0));
		assertEquals("USERID\tITEMID\tTIMESTAMP",actions.get(0));
		assertEquals("USERID\tCOMMUNITY",comm.get(0));
		assertTrue(rows.size()>1);
		// Both files have one header line, so equal sizes mean one action row per cascade row.
		assertEquals(rows.size(),actions.size());
		Set<String> pairs=new HashSet<String>();
		Map<String,String> first=new HashMap<String,String>();
		String cascade=null;
		long last=0;
		for(int r=1;r<rows.size();r++){
			String[] cols=rows.get(r).split("\t");
			assertNotEquals("0",cols[2],rows.get(r));
			assertEquals(cols[2]+"\t"+cols[3]+"\t"+cols[4],actions.get(r));
			long time=Long.parseLong(cols[4]);
			// Timestamps are compared only between consecutive rows of the same cascade, so a new
			// cascade may start earlier.
			if(cols[0].equals(cascade))
				assertTrue(time>=last,rows.get(r));
			cascade=cols[0];
			last=time;
			// Each user-community pair seen in cascade rows is collected; every .comm row after
			// the header must be among them.
			pairs.add(cols[2]+"\t"+cols[1]);
			// putIfAbsent keeps the first timestamp met for each community; the check below needs
			// those values to be all distinct.
			first.putIfAbsent(cols[1],cols[4]);
		}
		assertTrue(pairs.containsAll(comm.subList(1,comm.size())));
		// each community draws from its own seed, so their first cascades start apart
		assertEquals(first.size(),new HashSet<String>(first.values()).size(),first.toString());

		// cascades of one user or none must not stop the run, and -format plain writes the rows too
		String shortFile=dir.resolve("short.data").toString();
		DataGenerator.main(new String[]{"-tlen","1","-ntrans","200","-format","plain","-file",shortFile});
		assertTrue(Files.readAllLines(Path.of(shortFile)).size()>1);
	}
}
