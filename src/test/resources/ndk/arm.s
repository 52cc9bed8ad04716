	.syntax unified
	.eabi_attribute 6, 10
	.text
	.globl	bare_arm
	.type	bare_arm, %function
	.arm
bare_arm:
	add	r0, r0, r1
	bx	lr
	.size	bare_arm, .-bare_arm
	.globl	bare_thumb
	.type	bare_thumb, %function
	.thumb
	.thumb_func
bare_thumb:
	subs	r0, r0, r1
	bx	lr
	.size	bare_thumb, .-bare_thumb
