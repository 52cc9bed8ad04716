	.text
	.globl	foo_add
	.type	foo_add, @function
foo_add:
	leal	(%rdi,%rsi), %eax
	ret
	.size	foo_add, .-foo_add
	.globl	foo_mul
	.type	foo_mul, @function
foo_mul:
	movl	%edi, %eax
	imull	%esi, %eax
	ret
	.size	foo_mul, .-foo_mul
