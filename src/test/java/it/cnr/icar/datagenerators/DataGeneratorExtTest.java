/*
 * Runs DataGeneratorExt's main into temporary files and reads each output back, checking the
 * plain, rel and binary layouts, the -id and -random options, and that transactions of different
 * classes draw apart.
 */
package it.cnr.icar.datagenerators;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataGeneratorExtTest {

	@TempDir
	Path dir;

	/**
	 * The caller's options go after the defaults of 50 transactions and 100 items, so a flag such
	 * as -nitems can appear twice on one command line.
	 */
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
			// Row r carries sequence number r-1, so the first data row starts "0;", then a class
			// and space-terminated item ids.
			assertTrue(plain.get(r).matches((r-1)+";\\d+;(\\d+ )*"),plain.get(r));
			// The -1 limit keeps an empty trailing field, so a row with no items still has index
			// 2.
			Scanner items=new Scanner(plain.get(r).split(";",-1)[2]);
			int prev=-1;
			while(items.hasNextInt()){
				int item=items.nextInt();
				// Items must rise strictly, so each row is sorted with no repeats.
				assertTrue(item>prev,plain.get(r));
				prev=item;
			}
		}

		List<String> rel=Files.readAllLines(run("rel.txt","-format","rel"));
		assertTrue(rel.size()>0);
		for(String row:rel)
			assertTrue(row.matches("\\d+\t\\d+\t\\d+"),row);

		// binary: an int per value, items above 255 included
		ByteBuffer bin=ByteBuffer.wrap(Files.readAllBytes(run("bin.dat","-format","binary","-nitems","1000")));
		assertTrue(bin.hasRemaining());
		// Each record is an id equal to its index, a class below 2, a count n and then n rising
		// ints; reading stops only when the buffer is exhausted.
		for(int t=0;bin.hasRemaining();t++){
			assertEquals(t,bin.getInt());
			assertTrue(bin.getInt()<2);
			int prev=-1;
			for(int n=bin.getInt();n>0;n--){
				int item=bin.getInt();
				assertTrue(item>prev);
				prev=item;
			}
		}

		// -random takes no value, even as the last option
		List<String> noId=Files.readAllLines(run("noid.txt","-format","plain","-id","false","-random"));
		assertEquals("CLASS;EVENTS",noId.get(0));
		for(String row:noId.subList(1,noId.size()))
			assertTrue(row.matches("\\d+;(\\d+ )*"),row);
	}

	@Test
	void classesDrawApart() throws Exception{
		// with every item drawn from the whole range, a class sharing another's seed repeats its draws
		List<String> rows=Files.readAllLines(run("many.txt","-format","plain","-nclasses","1000","-ntrans","1000","-nitems","1000000","-l","100","-tlen","20"));
		List<String[]> trans=new ArrayList<String[]>();
		for(String row:rows.subList(1,rows.size()))
			trans.add(row.split(";",-1));
		// Every pair of rows is checked, and pairs within one class are skipped, so a row is never
		// compared with itself.
		for(String[] a:trans)
			for(String[] b:trans)
				if(!a[1].equals(b[1]) && !a[2].isEmpty())
					assertFalse(new HashSet<String>(List.of(b[2].split(" "))).containsAll(List.of(a[2].split(" "))),a[2]+" / "+b[2]);
	}
}
