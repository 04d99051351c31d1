/*
 * Generates synthetic labelled transactions, each a sorted set of item ids drawn mostly from its
 * cluster's block, and writes them as relational rows, plain text lines or binary records.
 * genTrans creates the rand that getNormVal uses and opens a stream whose type follows outformat.
 * It then builds clusters one at a time and either writes each cluster's transactions at once or
 * leaves them to generateRandomly to interleave. write casts the stream back to the type genTrans
 * chose, so outformat must not change in between.
 */
package it.cnr.icar.datagenerators;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

public class DataGeneratorExt {

	enum format{
		BINARY,
		PLAIN,
		RELATIONAL,
	};
	
	
	/**
	 * Holds a transaction count and an item block [lower, upper); generate also reads the outer
	 * m_tlen, m_overlap and m_items.
	 */
	class Cluster{
		
		int id;
		int size;
		int lower;
		int upper;
		private final Random dist= new Random();
		
		public Cluster(int size,int lower,int upper)
		{
			this.size=size;
			this.lower=lower;
			this.upper=upper;
		}

		
		/**
		 * Ascending exchange sort in place, quadratic in transaction length.
		 */
		private void sort(int[] trans) {
			for (int i = 0;i < trans.length; i++){
				for (int j = i + 1;j < trans.length; j++){
					if (trans[i] > trans[j]){
						int swap = trans[i];
						trans[i] = trans[j];
						trans[j] = swap;
					}
				}
			}
		}
		
		 int[] generate(){
			 // Mean m_tlen, standard deviation m_tlen/4, truncated; zero or less gives an empty
			 // transaction.
			 int len= getNormVal(m_tlen, m_tlen*1.0/4.0);
			 int i;
			 HashSet<Integer> set=new HashSet<Integer>();
			 for (i=0;i<len;i++){
				 double p= dist.nextDouble();
				 int elem;
				 // With m_overlap 50, about half the draws come from the cluster block; the rest
				 // fall in 0..m_items, reaching the outlier ids below every block.
				 if (p>(m_overlap/100))
					 elem= (int) (dist.nextDouble()*(upper-lower)+lower);
				 else {
					elem=(int) Math.ceil(dist.nextDouble()*m_items);
				 }
				 if (!set.contains(elem)){
					set.add(elem);
				 }
			 }
			 
			 int[] trans= new int[set.size()];
			 
			 i=0;
			 Iterator<Integer> it= set.iterator();
			 while(it.hasNext()){
				 trans[i]= it.next();
				 i++;
			 }
			 
			 // Set order is not numeric order, so sorting yields ascending item ids.
			 sort(trans);
			 return trans;
		 }
		
	}

	public static void main(String[] args) throws Exception {
		
		DataGeneratorExt gen=new DataGeneratorExt();
		gen.getParams(args);
		gen.genTrans();
		
	}
	
	private final boolean m_balanced=true;
	private int m_clusters=2;
	private String m_filename;
	private boolean m_id=true;
	private int m_items=1000;
	private double m_overlap=50;
	private double m_outliers=60;
	private int m_tlen=10;
	private int m_trans=1000;
	private boolean norandomorder=true;
	private Random rand;
	private Cluster[] clusters;
	format outformat= format.RELATIONAL;
	
	public void genTrans() throws Exception{
		
		// Set here because getNormVal, called below, reads it.
		this.rand=new Random();
		
		OutputStream stream=null;
		if (this.m_filename==null)
			this.initFile();
		File file= new File(this.m_filename);
		if (this.outformat==format.BINARY)
			stream= new DataOutputStream(new FileOutputStream(file));
		else{
			stream= new PrintStream(new FileOutputStream(file));
			// Only PLAIN output gets a header line; the ID column depends on m_id.
			if (this.outformat==format.PLAIN){
				if (this.m_id)
					((PrintStream)stream).print("ID;");
				((PrintStream)stream).println("CLASS;EVENTS");
			}
		}
		
		this.clusters=new Cluster[this.m_clusters];
		int upper=0;
		int rangeinf;
		int rangesup;
		int numTrans=0;
		double mean=1.0*m_trans/m_clusters; 
		double stdev= mean/5;
		// Defaults reserve item ids [0,600) as outliers; a cluster with 500 of 1000 transactions
		// gets (500/1000)*400 = 200 ids, e.g. [600,800).
		int numOfOutliers=(int)((m_outliers*1.0/100)*m_items);
		rangeinf=numOfOutliers;
		rangesup=rangeinf;
		for(int i=0;i<m_clusters;i++){
			int size=getNormVal(mean,stdev);
			upper+=size;
			rangesup+=(int)((size*1.0/m_trans)*(m_items-numOfOutliers));
			this.clusters[i]=new Cluster(size,rangeinf,rangesup);
			rangeinf=rangesup;
			
			if(this.norandomorder){
				for (int k=0;k<size;k++){
					int[] trans= clusters[i].generate();
					write(trans,numTrans,i,stream);
					numTrans++;
				}
			}
		}
		if(!this.norandomorder){
			this.generateRandomly(stream);
		}
		
	}


	/**
	 * -id uses Boolean.parseBoolean, so any value but true, ignoring case, drops the ID column;
	 * -help or an unknown -format value exits with -1.
	 */
	public void getParams(String[] options){
		for (int i=0; i<options.length; i++){
			if (options[i].equals("-help")) {
				printUsage();
				System.exit(-1);
			}
			if (options[i].equals("-id")){
				this.m_id=Boolean.parseBoolean(options[i+1]);
				i++;
			}
			if (options[i].equals("-ntrans")){
				this.m_trans=Integer.parseInt(options[i+1]);
				i++;
			}
			if (options[i].equals("-nitems")){
				this.m_items=Integer.parseInt(options[i+1]);
				i++;
			}
			if (options[i].equals("-nclasses")){
				this.m_clusters=Integer.parseInt(options[i+1]);
				i++;
			}
			if (options[i].equals("-out")){
				this.m_outliers=Double.parseDouble(options[i+1]);
				i++;
			}
			if (options[i].equals("-l")){
				this.m_overlap=Double.parseDouble(options[i+1]);
				i++;
			}
			if (options[i].equals("-file")){
				this.m_filename=options[i+1];
				i++;
			}
			if (options[i].equals("-tlen")){
				this.m_tlen=Integer.parseInt(options[i+1]);
				i++;
			}
			if (options[i].equals("-random")){
				this.norandomorder=false;
			}
			if (options[i].equals("-format")){
				String val=options[i+1];
				if (val.equals("plain")){
					this.outformat=format.PLAIN;
				}else if (val.equals("rel")){
					this.outformat=format.RELATIONAL;
				}else if (val.equals("binary")){
					this.outformat=format.BINARY;
				}else {
					printUsage();
					System.exit(-1);
				}
				i++;
			}
		}
	}
	
	/**
	 * Picks clusters at random until every remaining count is zero; ids restart from 0 and
	 * clusters need their sizes set by genTrans first.
	 */
	private void generateRandomly(OutputStream stream) throws Exception{
		int sizes[]=new int[m_clusters];
		for(int i=0;i<sizes.length;i++)
			sizes[i]=clusters[i].size;
		
		int numTrans=0;
		while(Arrays.stream(sizes).max().orElse(0)>0){
			int idx=rand.nextInt(m_clusters);
			if (sizes[idx]!=0){
				int[] trans=clusters[idx].generate();
				write(trans,numTrans,idx,stream);
				numTrans++;
				sizes[idx]--;
				boolean stillToGenerate=false;
				for(int i=0; (i<sizes.length & !stillToGenerate);i++){
					if (sizes[i]>0)
						stillToGenerate=true;
				}
				if (!stillToGenerate)
					return;
			}
		}
	}
	
	/**
	 * Truncates toward zero, so 7.9 gives 7 and -0.5 gives 0; small means can give negative
	 * values.
	 */
	private int getNormVal(double mean,double stdev){
		return (int)((rand.nextGaussian()*stdev)+mean);
	}
	
	/**
	 * Values of 1000 or more become thousands with k, truncating; defaults give
	 * T10.D1k.N1k.C2.data.
	 */
	private void initFile(){
		m_filename="T";
		if (m_tlen/1000==0)
			m_filename+=m_tlen;
		else
			m_filename+=(m_tlen/1000)+"k";
		m_filename+=".D";
		if (m_trans/1000==0)
			m_filename+=m_trans;
		else
			m_filename+=(m_trans/1000)+"k";
		m_filename+=".N";
		if (m_items/1000==0)
			m_filename+=m_items;
		else
			m_filename+=(m_items/1000)+"k";
		m_filename+=".C";
		m_filename+=m_clusters;
		m_filename+=".data";
	}
	
	private void printUsage(){
		System.out.println("USAGE: Datagenerator [-help] [-nitems n] [-ntrans t] [-tlen l] [-nclasses c] [-out o] [-format f] [-l l] [-file fname]");
		System.out.println("\t-nitems: average number of items (default 1000)");
		System.out.println("\t-ntrans: average number of transactions (default 1000)");
		System.out.println("\t-tlen: average size of transactions (default 10)");
		System.out.println("\t-nclasses: average number of classes (default 2)");
		System.out.println("\t-out: percentage of outliers (default 60)");
		System.out.println("\t-format: output format (plain/binary/relational; default relational)");
		System.out.println("\t-id: generate ID column in plain text format (default true)");
		System.out.println("\t-l: percentage of overlap (default 50)");
		System.out.println("\t-file: output file");
	}
	
	
	/**
	 * RELATIONAL writes one tab-separated id, class, item line per item; PLAIN writes one line of
	 * optional id, class and space-separated items; BINARY writes big-endian ints id, class, item
	 * count, then items, so a reader knows how many follow.
	 */
	private void write(int[] trans,int numTrans,int cluster,OutputStream stream) throws Exception{
		if (this.outformat==format.RELATIONAL){
				for (int i=0;i<trans.length;i++){
					((PrintStream)stream).println(numTrans +"\t" +cluster+"\t"+ trans[i]);
				}
		}else if (this.outformat==format.PLAIN){
				if (this.m_id)
					((PrintStream)stream).print(numTrans+";");
				((PrintStream)stream).print(cluster+";");
				for (int i=0;i<trans.length;i++){
					((PrintStream)stream).print(trans[i]+" ");
				}
				((PrintStream)stream).println();
		}else if (this.outformat==format.BINARY){
			((DataOutputStream)stream).writeInt(numTrans);
			((DataOutputStream)stream).writeInt(cluster);
			((DataOutputStream)stream).writeInt(trans.length);
			for (int i=0;i<trans.length;i++){
				((DataOutputStream)stream).writeInt(trans[i]);
			}
		}
	}
}
