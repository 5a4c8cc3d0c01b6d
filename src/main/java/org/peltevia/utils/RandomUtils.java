/*
 * Makes random picks from numbers and collections using one lazily created, shared
 * java.util.Random. The collection pickers draw an index with nextInt and then walk the iteration
 * order to that position, so each pick costs time linear in the index.
 */
package org.peltevia.utils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class RandomUtils {
	private static java.util.Random random;

	public static java.util.Random getRandom() {
		// Checked a second time under the class lock so that only the first caller finding it null
		// creates the instance.
		if (random == null) {
			synchronized (RandomUtils.class) {
				if (random == null) {
					random = new java.util.Random();
				}
			}
		}
		return random;
	}

	public static int nextInt(int bound) {
		// The result lies below bound. A zero bound, as from an empty collection, makes the modulo
		// throw ArithmeticException.
		return Math.abs(getRandom().nextInt()) % bound;
	}

	public static long nextLong(long bound) {
		return Math.abs(getRandom().nextLong()) % bound;
	}
	
	public static <E> E pickFromList(List<E> list){
		return list.get(nextInt(list.size()));
	}
	
	public static <E> E pickFromSet(Set<E> set){
		int pick = nextInt(set.size());
		int index = 0;
		
		for(E element:set){
			if(index==pick){
				return element;
			}
			index++;
		}
		
		return null;
	}
	
	public static<K,V> K pickKeyFromMap(Map<K,V> map){
		int pick = nextInt(map.size());
		int index = 0;
		
		for(K key:map.keySet()){
			if(index==pick){
				return key;
			}
			index++;
		}
		
		return null;
	}
	
	public static<K,V> V pickValueFromMap(Map<K,V> map){
		int pick = nextInt(map.size());
		int index = 0;
		
		for(V value:map.values()){
			if(index==pick){
				return value;
			}
			index++;
		}
		
		return null;
	}
	

	/**
	 * Prints ten picks from a twelve-element set as a quick check.
	 */
	public static void main(String[] args) {
		Set<String> set = new HashSet<String>();
		for(int i=0;i<12;i++){
			set.add("I am:"+i);
		}
		
		for(int i=0;i<10;i++){
			System.out.println(pickFromSet(set));
		}
	}
}
