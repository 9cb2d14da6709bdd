// Stand-in for the terminal vendor's ECR library, which no registry serves: the kind of data that
// the terminal asks for in getUserData, which no code here reads.
package ecrlib.api;

public class EcrCallbackDataInput
{
}
