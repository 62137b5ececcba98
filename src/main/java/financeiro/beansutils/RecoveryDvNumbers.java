/*
 * Rebuilds SQL update statements that restore card security codes from a text log of insert
 * statements. main reads the log line by line and hands each line to processarLinha. That method
 * splits the column list from the values and finds three columns by exact name. For rows whose
 * gateway id is 2, it prints an update.
 */
package financeiro.beansutils;

import financeiro.persistencia.tables.cartao.CartaoCredito;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class RecoveryDvNumbers {

	public final static ArrayList<CartaoCredito> cartoes = new ArrayList<CartaoCredito>(); 
	
	public static void main(String[] args) throws Exception {
		BufferedReader reader;
		try
		{
			// The path is fixed. A missing file raises an IOException, which is printed, and no
			// updates are produced.
			reader = new BufferedReader(new FileReader("D:\\" + "logs" + ".sql"));
			String line = reader.readLine();
			while (line != null)
			{
				processarLinha(line);	
				
				// read next line
				line = reader.readLine();
			}
			reader.close();
			
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	public static void processarLinha(String line) throws Exception {
		// Example: "insert into tb_cartao_credito(a,b)values(1,2)" becomes "(a,b)(1,2)", which the
		// next split cuts into "(a,b" and "1,2)".
		line = line.replace("insert into tb_cartao_credito", "").replace("values(", "(");
		
		String[] split = line.split("\\)\\(");
		// Lines without the ")(" join, such as other statements, yield fewer than two parts and
		// are ignored.
		if (split.length < 2) {
			return;
		}
		
		// Parentheses are stripped and both parts are split on bare commas, so names and values
		// line up by index only if no value contains a comma.
		String[] fields = split[0].replace("(", "").replace(")", "").split(",");
		String[] values = split[1].replace("(", "").replace(")", "").split(",");
		
		Integer pos = -1;
		Integer posId = -1;
		Integer posIdGateway = -1;
		int i = 0;
		for(String f : fields) {
			if("codigo_seguranca".equals(f)) {
				pos = i;
				break;
			}
			i++;
		}
		
		i = 0;
		for(String f : fields) {
			if("id_cartao_credito".equals(f)) {
				posId = i;
				break;
			}
			i++;
		}
		
		i = 0;
		for(String f : fields) {
			if("id_cartao_credito_gateway".equals(f)) {
				posIdGateway = i;
				break;
			}
			i++;
		}
		
		// If any of the three columns was not found, its index stays -1 and this lookup throws.
		// main does not catch that, so the run stops.
		String idCartaoCredito = values[posId].replace("'","");
		
		String cod = values[pos].replace("'","");
		
		String idGateway = values[posIdGateway].replace("'", "");
		
		if("2".equals(idGateway)){
			System.out.println("update tb_cartao_credito cc set cc.codigo_seguranca = '" + cod + "' where cc.id_cartao_credito = " + idCartaoCredito + ";");
		}
	}
	
	
}
