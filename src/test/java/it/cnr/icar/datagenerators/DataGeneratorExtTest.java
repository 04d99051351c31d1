package it.cnr.icar.datagenerators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataGeneratorExtTest {

	@TempDir
	Path dir;

	private Path run(String name,String... options) throws Exception{
		Path file=dir.resolve(name);
		List<String> args=new ArrayList<String>(List.of("-ntrans","50","-nitems","100","-file",file.toString()));
		args.addAll(List.of(options));
		DataGeneratorExt.main(args.toArray(new String[0]));
		return file;
	}

	@Test
	void writesEachFormat() throws Exception{
		List<String> plain=Files.readAllLines(run("plain.txt","-format","plain"));
		assertEquals("ID;CLASS;EVENTS",plain.get(0));
		assertTrue(plain.size()>1);
		for(int r=1;r<plain.size();r++){
			assertTrue(plain.get(r).matches((r-1)+";\\d+;(\\d+ )*"),plain.get(r));
			Scanner items=new Scanner(plain.get(r).split(";",-1)[2]);
			int prev=-1;
			while(items.hasNextInt()){
				int item=items.nextInt();
				assertTrue(item>prev,plain.get(r));
				prev=item;
			}
		}

		List<String> rel=Files.readAllLines(run("rel.txt","-format","rel"));
		assertTrue(rel.size()>0);
		for(String row:rel)
			assertTrue(row.matches("\\d+\t\\d+\t\\d+"),row);

		byte[] bytes=Files.readAllBytes(run("bin.dat","-format","binary"));
		int pos=0;
		while(pos<bytes.length)
			pos+=3+(bytes[pos+2]&0xff);
		assertTrue(bytes.length>0);
		assertEquals(bytes.length,pos);

		// -random takes no value, even as the last option
		List<String> noId=Files.readAllLines(run("noid.txt","-format","plain","-id","false","-random"));
		assertEquals("CLASS;EVENTS",noId.get(0));
		for(String row:noId.subList(1,noId.size()))
			assertTrue(row.matches("\\d+;(\\d+ )*"),row);
	}
}
