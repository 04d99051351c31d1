/*
 * Generates a synthetic log of cascades: clusters of users, each spreading its own block of items,
 * with timestamped user actions written to tab-separated files. main parses options, then
 * genClusters assigns each cluster an item block and allocates per-cluster user sets, and only
 * then genTrans opens the outputs, gives each cluster a user block and a transaction count, and
 * asks the clusters for transactions. Each transaction is one item taken up by a set of users at
 * increasing times. write appends it to three streams and records each user's cluster membership
 * once per cluster.
 */
package it.cnr.icar.datagenerators;

import cc.mallet.util.Randoms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;

public class DataGenerator {

	enum format{
		BINARY,
		PLAIN,
		RELATIONAL,
	};
	
	
	/**
	 * One cascade: a single item id and parallel arrays where user[k] acted at time[k]; any
	 * reordering must move both arrays together so each pair stays aligned.
	 */
	class Transaction{
		int item;
		int user[];
		double time[];
		
		Transaction(int size,int it){
			user=new int[size];
			time=new double[size];
			item=it;
		}
		
		void set(int pos, int u,int t){
			this.user[pos]=u;
			this.time[pos]=t;
		}
		
		int size(){
			return user.length;
		}
		
		/**
		 * Hoare-style partition on time around the middle element's value; returns the first index
		 * of the right part, so times before it are at most the pivot and times from it on are at
		 * least the pivot.
		 */
		private int partition(int left,int right) {
		      int i=left;
		      int j=right;
		      double pivot= time[(left+right)/2];
		        while (i<=j) {
		            while (time[i]<pivot) i++;
		            while (time[j]>pivot) j--;
		            if (i<=j) {
		                // Swapping the user with its time keeps each user tied to its own
		                // timestamp.
		                double tmp = time[i]; time[i]=time[j] ; time[j]=tmp;
		                int tmp1=user[i]; user[i]=user[j]; user[j]=tmp1;
		                i++;
		                j--;
		            }
		        }
		        return i;
		    }

		private void quickSort(int left,int right) {
		        int index=  partition(left,right);
		        if (left<index-1) quickSort(left,index-1);
		        if (index<right) quickSort(index,right);
		    }
		
		void sort() {
			
			// Without this guard an empty transaction would reach partition and index an empty
			// array.
			if(user.length>0) quickSort(0,user.length-1);
		}
		
	}
	
	/**
	 * A community owning a block of item ids fixed at construction and a block of user ids set
	 * later by n_of_trans; each of its items heads at most one transaction.
	 */
	class Cluster{
		
		int id;
		int size;
		int lower;
		int upper;
		/**
		 * The initial 20 is replaced in the constructor by a gamma draw, so each cluster has its
		 * own delay parameter for nextExp.
		 */
		double lambda=20;
		private final Randoms dist = new Randoms();
		int item_size;
		int item_lower;
		int item_upper;
		/**
		 * Offsets 0..item_size-1 already handed out by generate.
		 */
		private HashSet<Integer> items;
		
		/**
		 * These bounds are the item block; user bounds come from n_of_trans, which genTrans calls
		 * before any generate.
		 */
		public Cluster(int size,int lower,int upper)
		{
			item_lower=lower;
			item_upper=upper;
			this.items=new HashSet<Integer>();
			item_size=size;
			lambda=dist.nextGamma();
			
		}
		
		public void n_of_trans(int size,int lower,int upper)
		{
			this.size=size;
			this.lower=lower;
			this.upper=upper;
		}
		
		 /**
		  * Returns null once all item_size offsets are used, which also covers item_size zero or
		  * negative before the modulo below could divide by zero.
		  */
		 Transaction generate(){
			 // Target length from a normal with mean m_tlen and standard deviation m_tlen/4,
			 // truncated; with the default 10 it is mostly 5 to 15, and zero or less yields a
			 // transaction with no users.
			 int len= (int) dist.nextGaussian(m_tlen, m_tlen*1.0/4.0);
			 int i;
			 HashSet<Integer> set=new HashSet<Integer>();
			 if(items.size()>=item_size)
				 return null;
			 
			 // Random start, then linear probing wraps around: with item_size 5, start 4 and
			 // offsets 4 and 0 used, the result is 1.
			 int item=(int)(dist.nextUniform()*item_size);
			 
			 // pick the next item not yet used by this cluster
			 while(items.contains(item))
				 item=(item+1)%item_size;
			 items.add(item);
					
			 for (i=0;i<len;i++){
				 double p= dist.nextDouble();
				 int elem;
				 // With m_overlap 50, a p above 0.5 takes a user from this cluster's block;
				 // otherwise the user comes from the range up to m_users, which includes the
				 // outlier ids below every block.
				 if (p>(m_overlap/100))
					 elem= (int) (dist.nextUniform()*(upper-lower)+lower);
				 else {
						elem=(int) Math.ceil(dist.nextUniform()*m_users);
					}
					if (!set.contains(elem)){
						set.add(elem);
					}
			 }
			 
			 // Duplicates were dropped by the set, so the size can be below len; the offset is
			 // shifted into the cluster's item block.
			 Transaction trans= new Transaction(set.size(),item+item_lower);
			 
			 i=0;
			 for (int elem:set){
				 double t;
				 
				 // The first user in set order starts at a uniform draw; each later user follows a
				 // randomly chosen earlier one.
				 if(i==0){
					 t= dist.nextUniform();
				 }
				 else{
					 // each action follows a randomly chosen earlier one after an exponential delay
					 int j=(int) (dist.nextDouble()*(i));
					 double t1=trans.time[j];
					 // Redrawn until positive, so each child time is strictly after its parent's.
					 do
						 t=dist.nextExp(this.lambda);
					 while(t<=0);
					 t=t+t1;
				 }
				 trans.user[i]=elem;
				 trans.time[i++]=t;
			 }
			 
		     // HashSet order is not time order, so users are sorted by time before writing.
		     trans.sort();
		     
			 return trans;
		 }
		
	}

	/**
	 * Order matters: genClusters creates the clusters and users arrays that genTrans and write
	 * use. The time-seeded rand only draws cluster sizes.
	 */
	public static void main(String[] args) throws Exception {
		
		DataGenerator gen=new DataGenerator();
		Randoms rand= new Randoms((int) System.currentTimeMillis());
		
		gen.getParams(args);
		gen.genClusters(rand);
		gen.genTrans(rand);
		
	}
	
	/**
	 * Item blocks start after the outliers: with defaults, 60% of 1000 items gives 600, and blocks
	 * are about N(500, 100) wide, e.g. sizes 480 and 530 give [600,1080) and [1080,1610).
	 */
	private void genClusters(Randoms rand){
		
		users=new HashSet[this.m_clusters];
		for(int c=0;c<users.length;c++)
			users[c]=new HashSet<Integer>();
		
		this.clusters=new Cluster[this.m_clusters];
		int upper=0;
		int rangeinf;
		int rangesup;
		double mean=1.0*m_items/m_clusters; 
		double stdev= mean/5;
		int numOfOutliers=(int)((m_outliers*1.0/100)*m_items);
		rangeinf=numOfOutliers;
		rangesup=rangeinf;
		for(int i=0;i<m_clusters;i++){
			int size=(int) rand.nextGaussian(mean,stdev);
			upper+=size;
			rangesup=rangeinf+size;
			this.clusters[i]=new Cluster(size,rangeinf,rangesup);
			rangeinf=rangesup;
		}
	}
	
	private final boolean m_balanced=true;
	private int m_clusters=2;
	private String m_filename;
	private int m_items=1000;
	private int m_users=1000;
	private double m_overlap=50;
	/**
	 * Percent of ids reserved at the low end of both the item and the user range, below all
	 * cluster blocks.
	 */
	private double m_outliers=60;
	private int m_tlen=10;
	private int m_trans=1000;
	private boolean norandomorder=true;
	private Random rand=new Random();
	private Cluster[] clusters;
	format outformat= format.RELATIONAL;
	PrintStream actionstream;
	PrintStream Userstream;
	PrintStream stream;
	private HashSet<Integer>[] users;
	
	/**
	 * Each cluster gets a transaction count from N(m_trans/m_clusters, that/5) and a user block
	 * sized by its share of non-outlier users: with defaults, 500 transactions get (500/1000)*400
	 * = 200 users, e.g. [600,800).
	 */
	public void genTrans(Randoms rand) throws Exception{
		
		this.init_stream();
		
		int upper=0;
		int rangeinf;
		int rangesup;
		int numTrans=0;
		double mean=1.0*m_trans/m_clusters; 
		double stdev= mean/5;
		int numOfOutliers=(int)((m_outliers*1.0/100)*m_users);
		rangeinf=numOfOutliers;
		rangesup=rangeinf;
		for(int i=0;i<m_clusters;i++){
			int size=(int) rand.nextGaussian(mean,stdev);
			upper+=size;
			rangesup+=(int)((size*1.0/m_trans)*(m_users-numOfOutliers));
			this.clusters[i].n_of_trans(size,rangeinf,rangesup);
			rangeinf=rangesup;
			
			if(this.norandomorder){
				for (int k=0;k<size;k++){
					Transaction trans= clusters[i].generate();
					if(trans!=null)
						write(trans,numTrans,i);
					// Counted even when generate returns null, so cascade ids can skip values.
					numTrans++;
				}
			}
		}
		if(!this.norandomorder){ 
			this.generateRandomly();
		}
		
	}

	
	/**
	 * Opens the main file, plus .actions without cascade and community, plus .comm mapping users
	 * to communities, each headed by a tab-separated column line.
	 */
	private void init_stream() throws Exception {
		
		if (m_filename==null)
			this.initFile();
		
		File file = new File(m_filename);
		this.stream=new PrintStream(new FileOutputStream(file));
			
		stream.println("CASCADE\t"+"COMMUNITY\t"+"USERID\t"+"ITEMID\t"+"TIMESTAMP");

		// Creation of actions stream
		
		file = new File(m_filename+".actions"); 
		this.actionstream=new PrintStream(new FileOutputStream(file));
		
		actionstream.println("USERID\t"+"ITEMID\t"+"TIMESTAMP");
		
		// Creation of comm stream
		
		file = new File(m_filename+".comm"); 
		this.Userstream = new PrintStream(new FileOutputStream(file));
		
		Userstream.println("USERID\t"+"COMMUNITY");
		
	
		
	}


	/**
	 * Valued options read options[i+1] and step i past it; -help or an unknown -format value
	 * prints usage and exits with -1, and unrecognized arguments are ignored.
	 */
	public void getParams(String[] options){
		for (int i=0; i<options.length; i++){
			if (options[i].equals("-help")) {
				printUsage();
				System.exit(-1);
			}
			
			if (options[i].equals("-ntrans")){
				this.m_trans=Integer.parseInt(options[i+1]);
				i++;
			}
			if (options[i].equals("-nitems")){
				this.m_items=Integer.parseInt(options[i+1]);
				i++;
			}
			if (options[i].equals("-nusers")){
				this.m_users=Integer.parseInt(options[i+1]);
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
	 * Picks a cluster at random each step and draws from it while its count is nonzero; returns
	 * once every count is zero. Cascade ids start again from 0.
	 */
	private void generateRandomly() throws Exception{
		int sizes[]=new int[m_clusters];
		for(int i=0;i<sizes.length;i++)
			sizes[i]=clusters[i].size;
		
		int numTrans=0;
		while(Arrays.stream(sizes).max().orElse(0)>0){
			int idx=rand.nextInt(m_clusters);
			if (sizes[idx]!=0){
				Transaction trans=clusters[idx].generate();
				if(trans!=null)
					write(trans,numTrans,idx);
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
	 * Values of 1000 or more are written in thousands with k, truncating (1500 gives 1k); defaults
	 * give T10.D1k.N1k.C2.data.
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
		System.out.println("\t-l: percentage of overlap (default 50)");
		System.out.println("\t-file: output file");
	}
	
	
	/**
	 * Times are scaled by one million and rounded up (0.25 becomes 250000). A user goes to .comm
	 * only on first appearance in a cluster, but may be listed under several clusters.
	 */
	private void write(Transaction trans,int numTrans,int cluster) throws Exception{
				for (int i=0;i<trans.size();i++){
					stream.println(numTrans + "\t" + cluster + "\t" + trans.user[i] + "\t" +  trans.item + "\t" + (long) Math.ceil(trans.time[i]*1000000));
					actionstream.println(trans.user[i] + "\t" +  trans.item + "\t" + (long) Math.ceil(trans.time[i]*1000000));
					if(!users[cluster].contains(trans.user[i])){
						Userstream.println(trans.user[i]+ "\t" + cluster);
						users[cluster].add(trans.user[i]);
					}
				}
	}
}
