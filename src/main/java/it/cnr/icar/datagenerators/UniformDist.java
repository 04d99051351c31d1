/*
 * Serves uniform doubles in [0,1) from one shared static Random, which the long constructor
 * reseeds.
 */
package it.cnr.icar.datagenerators;

import java.util.Random;

class UniformDist {
	private static final Random generator=new Random();
	
	public UniformDist(){
	}
	
	public UniformDist(long seed){
		generator.setSeed(seed);
	}
	
	public static double getValue(){
		return generator.nextDouble();
	}
}
