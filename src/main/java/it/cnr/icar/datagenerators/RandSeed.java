/*
 * new_seed scales the product of two UniformDist draws by Long.MAX_VALUE; set_seed replaces the
 * stored generator.
 */
package it.cnr.icar.datagenerators;

public class RandSeed {

	private static UniformDist ran1=new UniformDist(-1L);
	
	public static long new_seed(){
		double ans=UniformDist.getValue();
		ans=ans*UniformDist.getValue();
		return (long) (ans*Long.MAX_VALUE);
	}
	
	public static void set_seed(long new_seed){
		ran1=new UniformDist(new_seed);
	}
}
