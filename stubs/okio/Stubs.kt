// Stand-in for R8-shortened internals of okio (blackhole sink and its buffer); only what the first commit's library branches call.
package okio

class d

class z(a: d)
